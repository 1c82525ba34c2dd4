/*
 * Converts between sRGB colors and CAM16 appearance values (hue, chroma, lightness J), and also
 * computes the uniform-space coordinates J*, a* and b*. fromColor linearizes each channel and goes
 * to XYZ, then through M16 to cone responses. It adapts these under the default ViewingEnvironment
 * and derives hue, J and chroma from them. toColor inverts these steps for a given environment and
 * hands XYZ to FontCallback.argbFromXyz. ViewingEnvironment uses adapt and M16 to precompute its
 * white, so both classes share these formulas.
 */
package app.rummy.support;

public final class CamColor {
    // CAM16 M16 (XYZ to cone responses) and its inverse
    static final float[][] M16 = {
            {0.401288f, 0.650173f, -0.051461f}, {-0.250268f, 1.204414f, 0.045854f}, {-0.002079f, 0.048952f, 0.953127f}};
    private static final float[][] M16_INV = {
            {1.8620679f, -1.0112546f, 0.1491868f}, {0.3875265f, 0.6214474f, -0.0089740f},
            {-0.0158415f, -0.0341229f, 1.0499644f}};

    /**
     * All six are set once in the constructor; the last three derive from the others.
     */
    public final float hue, chroma, lightness, jStar, aStar, bStar;

    private CamColor(float hue, float chroma, float lightness, float m) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        // J* = 1.7 J / (1 + 0.007 J); for example, J = 50 gives 85 / 1.35 ≈ 62.96.
        jStar = 1.7f * lightness / (1f + 0.007f * lightness);
        // M* = ln(1 + 0.0228 M) / 0.0228, where the colorfulness M is chroma times the fourth root
        // of F_L.
        double mStar = Math.log1p(0.0228 * m) / 0.0228;
        // a* and b* place M* at the hue angle, so hue 0 gives a* = M* and b* = 0.
        aStar = (float) (mStar * Math.cos(Math.toRadians(hue)));
        bStar = (float) (mStar * Math.sin(Math.toRadians(hue)));
    }

    // post-adaptation response without the +0.1 offset (it is folded into the 0.305 terms)
    static float adapt(float fl, float v) {
        // The sign is split off first because pow of a negative base with this exponent gives NaN.
        double p = Math.pow(fl * Math.abs(v) / 100.0, 0.42);
        // Example: when fl·|v|/100 = 1, p = 1 and the result is 400 / 28.13 ≈ 14.22.
        return (float) (Math.signum(v) * 400.0 * p / (p + 27.13));
    }

    private static double chromaScale(ViewingEnvironment env) {
        // Computes (1.64 − 0.29^n)^0.73, the factor that scales t into chroma; it depends only on
        // n.
        return Math.pow(1.64 - Math.pow(0.29, env.n), 0.73);
    }

    public static CamColor fromColor(int argb) {
        ViewingEnvironment env = ViewingEnvironment.DEFAULT;
        // Each channel is taken from the ARGB int, and alpha is ignored.
        float[] lin = {FontCallback.linearized(argb >> 16 & 0xFF), FontCallback.linearized(argb >> 8 & 0xFF),
                FontCallback.linearized(argb & 0xFF)};
        float[] rgb = FontCallback.mul(M16, FontCallback.mul(FontCallback.SRGB_TO_XYZ, lin));
        float[] ad = new float[3];
        for (int i = 0; i < 3; i++) {
            // rgbD applies each channel's degree of adaptation before compression.
            ad[i] = adapt(env.fl, rgb[i] * env.rgbD[i]);
        }
        // These are the opponent axes: a runs red to green and b runs yellow to blue.
        double a = ad[0] - 12.0 * ad[1] / 11.0 + ad[2] / 11.0;
        double b = (ad[0] + ad[1] - 2.0 * ad[2]) / 9.0;
        float h = (float) Math.toDegrees(Math.atan2(b, a));
        // atan2 gives −180 to 180, and negatives are wrapped into 0 to 360; for example, −30
        // becomes 330.
        h = h < 0f ? h + 360f : h;
        // J = 100 (A / Aw)^(c z), with A = (2R + G + B/20) Nbb, so the environment's white gives J
        // = 100.
        float j = (float) (100.0 * Math.pow((2.0 * ad[0] + ad[1] + 0.05 * ad[2]) * env.nbb / env.aw, env.c * env.z));
        // Eccentricity et = (cos(h + 2) + 3.8) / 4, with h in radians.
        double et = 0.25 * (Math.cos(Math.toRadians(h) + 2.0) + 3.8);
        // t = (50000/13) Nc Ncb et sqrt(a^2+b^2) / (R'a + G'a + 21/20 B'a)
        double t = 50000.0 / 13.0 * env.nc * env.ncb * et * Math.hypot(a, b)
                / (ad[0] + ad[1] + 1.05 * ad[2] + 0.305);
        // C = t^0.9 · sqrt(J/100) · chromaScale.
        float c = (float) (Math.pow(t, 0.9) * Math.sqrt(j / 100.0) * chromaScale(env));
        return new CamColor(h, c, j, c * env.flRoot);
    }

    public static CamColor fromJch(float j, float c, float h) {
        // Used for a J, C and h given directly; the uniform-space values use the default
        // environment's F_L, whatever environment toColor later receives.
        return new CamColor(h, c, j, c * ViewingEnvironment.DEFAULT.flRoot);
    }

    public int toColor(ViewingEnvironment env) {
        // alpha = C / sqrt(J/100) undoes the J factor of chroma; a zero C or J gives 0, which
        // avoids dividing by zero.
        double alpha = chroma == 0f || lightness == 0f ? 0.0 : chroma / Math.sqrt(lightness / 100.0);
        // Recovers t by removing the chroma scale and the 0.9 power.
        double t = Math.pow(alpha / chromaScale(env), 1.0 / 0.9);
        double hr = Math.toRadians(hue);
        double cos = Math.cos(hr);
        double sin = Math.sin(hr);
        double p1 = 50000.0 / 13.0 * env.nc * env.ncb * 0.25 * (Math.cos(hr + 2.0) + 3.8);
        // p2 = A / Nbb, recovered from J by inverting J = 100 (A/Aw)^(c z).
        double p2 = env.aw * Math.pow(lightness / 100.0, 1.0 / (env.c * env.z)) / env.nbb;
        // solve t (R'a + G'a + 1.05 B'a) = p1 gamma, with a = gamma cos h, b = gamma sin h
        double gamma = 23.0 * (p2 + 0.305) * t / (23.0 * p1 + 11.0 * t * cos + 108.0 * t * sin);
        double a = gamma * cos;
        double b = gamma * sin;
        // Solves the a, b and achromatic equations for the three adapted responses.
        double[] ad = {(460.0 * p2 + 451.0 * a + 288.0 * b) / 1403.0, (460.0 * p2 - 891.0 * a - 261.0 * b) / 1403.0,
                (460.0 * p2 - 220.0 * a - 6300.0 * b) / 1403.0};
        float[] rgb = new float[3];
        for (int i = 0; i < 3; i++) {
            // Inverts adapt: |v| = 100/F_L · (27.13 |R'| / (400 − |R'|))^(1/0.42), and the max
            // keeps the base from going negative.
            double base = Math.max(0.0, 27.13 * Math.abs(ad[i]) / (400.0 - Math.abs(ad[i])));
            rgb[i] = (float) (Math.signum(ad[i]) * 100.0 / env.fl * Math.pow(base, 1.0 / 0.42) / env.rgbD[i]);
        }
        // Turns the cone responses back into XYZ; the result is clamped and fully opaque.
        float[] xyz = FontCallback.mul(M16_INV, rgb);
        return FontCallback.argbFromXyz(xyz[0], xyz[1], xyz[2]);
    }
}
