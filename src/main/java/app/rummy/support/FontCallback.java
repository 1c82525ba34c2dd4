/*
 * Pairs two abstract callbacks for a font load's outcome with static color helpers that CamColor
 * and ViewingEnvironment use. linearized and delinearized map 0..255 channels to linear 0..100 and
 * back, and mul applies a 3×3 matrix. argbFromXyz goes from XYZ to an opaque ARGB color.
 * yFromLStar and argbFromLStar turn CIE L* into a luminance or a gray.
 */
package app.rummy.support;

import android.graphics.Typeface;

import ranges.NumberRanges;

public abstract class FontCallback {
    // IEC 61966-2-1 sRGB (D65): linear RGB 0..100 to XYZ, and its inverse
    public static final float[][] SRGB_TO_XYZ = {
            {0.4124f, 0.3576f, 0.1805f}, {0.2126f, 0.7152f, 0.0722f}, {0.0193f, 0.1192f, 0.9505f}};
    private static final float[][] XYZ_TO_SRGB = {
            {3.2406255f, -1.5372080f, -0.4986286f}, {-0.9689307f, 1.8757561f, 0.0415175f},
            {0.0557101f, -0.2040211f, 1.0569959f}};

    public abstract void onFontLoaded(Typeface typeface);

    public abstract void onFontFailed(int reason);

    /**
     * Multiplies each row by the vector; the matrix must be 3×3 and the vector 3 long.
     */
    static float[] mul(float[][] m, float[] v) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            out[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
        }
        return out;
    }

    public static float linearized(int channel) {
        // Example: channel 255 gives v = 1 and so 100; channel 10 gives v ≈ 0.0392, which is under
        // the 0.04045 knee, so the result is 100 × 0.0392 / 12.92 ≈ 0.30.
        float v = channel / 255f;
        return 100f * (v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055) / 1.055, 2.4));
    }

    private static int delinearized(float linear) {
        float v = linear / 100f;
        float s = v <= 0.0031308f ? v * 12.92f : (float) (1.055 * Math.pow(v, 1.0 / 2.4) - 0.055);
        // Values outside the gamut round beyond 0..255 and are clamped; for example, a negative
        // linear value becomes 0.
        return NumberRanges.clamp(Math.round(s * 255f), 0, 255);
    }

    public static int argbFromXyz(float x, float y, float z) {
        float[] rgb = mul(XYZ_TO_SRGB, new float[] {x, y, z});
        // Each channel is clamped first, so no shift spills into a neighbouring byte.
        return 0xFF000000 | delinearized(rgb[0]) << 16 | delinearized(rgb[1]) << 8 | delinearized(rgb[2]);
    }

    // CIE: Y = ((L*+16)/116)^3 above L* = 8 (kappa*epsilon), else L*/kappa with kappa = 24389/27
    public static float yFromLStar(float lStar) {
        float ft = (lStar + 16f) / 116f;
        // Example: L* = 50 gives ft = 66/116 ≈ 0.569 and Y ≈ 18.42.
        return 100f * (lStar > 8f ? ft * ft * ft : lStar * 27f / 24389f);
    }

    public static int argbFromLStar(float lStar) {
        // Multiplying by 0x010101 copies one value into red, green and blue, so 0x77 becomes the
        // gray 0x777777.
        return 0xFF000000 | delinearized(yFromLStar(lStar)) * 0x010101;
    }
}
