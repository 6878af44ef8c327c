/*
 * Adds adjust using long arithmetic, so int overflow can't wrap, then clamps the sum into
 * min..max.
 */
package app.game;

public abstract class MathUtil {
    public static int clampAdjust(int value, int min, int max, int adjust) {
        long result = Math.max((long) value + adjust, min);
        return (int) Math.min(result, max);
    }
}
