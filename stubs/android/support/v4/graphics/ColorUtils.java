/*
 * Stand-in for the Android support library's ColorUtils (com.android.support:support-compat, served
 * only by Google's Maven repository): the one member the SDK calls.
 */
package android.support.v4.graphics;

public final class ColorUtils {

    /**
     * The color with its alpha replaced by alpha (0-255).
     */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
