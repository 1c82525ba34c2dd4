/*
 * Precomputes the CAM16 viewing-condition constants that CamColor reads. They come from a white
 * point, an adapting luminance, a background L*, a surround and whether discounting applies.
 * DEFAULT uses the D65 white and an adapting luminance of 200/π times the relative luminance of L*
 * 50. It also uses a background of L* 50 and an average surround.
 */
package app.rummy.support;

public final class ViewingEnvironment {
    public static final ViewingEnvironment DEFAULT = new ViewingEnvironment(new float[] {95.047f, 100f, 108.883f},
            (float) (200.0 / Math.PI * FontCallback.yFromLStar(50f) / 100.0), 50f, 2f, false);

    /**
     * These are package-private, so only classes in this package read them.
     */
    final float n, aw, nbb, ncb, c, nc, fl, flRoot, z;
    final float[] rgbD = new float[3];

    // surround: 0 dark, 1 dim, 2 average
    private ViewingEnvironment(float[] white, float adaptingLuminance, float backgroundLStar, float surround,
            boolean discounting) {
        // F is 0.8 for dark, 0.9 for dim and 1.0 for average, and it also serves as Nc.
        float f = 0.8f + surround / 10f;
        // Example: c runs 0.525, 0.59 and 0.69 for surrounds 0, 1 and 2.
        c = surround >= 1f ? 0.59f + 0.1f * (surround - 1f) : 0.525f + 0.065f * surround;
        nc = f;
        // degree of adaptation D = F(1 - e^((-La-42)/92) / 3.6)
        float d = discounting ? 1f
                : (float) (f * (1.0 - Math.exp((-adaptingLuminance - 42.0) / 92.0) / 3.6));
        float[] rgbW = FontCallback.mul(CamColor.M16, white);
        float k = 1f / (5f * adaptingLuminance + 1f);
        float k4 = k * k * k * k;
        // F_L = 0.2 k^4 (5 La) + 0.1 (1 - k^4)^2 (5 La)^(1/3)
        fl = (float) (k4 * adaptingLuminance + 0.1 * (1 - k4) * (1 - k4) * Math.cbrt(5.0 * adaptingLuminance));
        flRoot = (float) Math.pow(fl, 0.25);
        // n = Yb / Yw, so a background of L* 50 gives about 0.184.
        n = FontCallback.yFromLStar(backgroundLStar) / white[1];
        // With n ≈ 0.184, z ≈ 1.909 and Nbb ≈ 0.725 / 0.713 ≈ 1.017.
        z = 1.48f + (float) Math.sqrt(n);
        nbb = (float) (0.725 / Math.pow(n, 0.2));
        ncb = nbb;
        float[] ad = new float[3];
        for (int i = 0; i < 3; i++) {
            // rgbD = D·Yw / RGBw + 1 − D, and with discounting (D = 1) it is just Yw / RGBw.
            rgbD[i] = d * white[1] / rgbW[i] + 1f - d;
            ad[i] = CamColor.adapt(fl, rgbW[i] * rgbD[i]);
        }
        // The achromatic response of the white, which J is measured against.
        aw = (2f * ad[0] + ad[1] + 0.05f * ad[2]) * nbb;
    }
}
