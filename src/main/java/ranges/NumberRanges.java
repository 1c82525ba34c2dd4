/*
 * Clamps into min..max: clamp(-3, 0, 10) is 0, clamp(12, 0, 10) is 10.
 */
package ranges;

public final class NumberRanges {
    private NumberRanges() {
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
