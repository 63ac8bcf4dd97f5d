/*
 * Static helpers: a resource colour lookup, a per-channel colour blend, a tablet check on the
 * screen-size bits and a longest-word search.
 */
package net.garnovan.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public class ThemeUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Mixes each channel: ratio of color1 plus (1 - ratio) of color2.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // With ratio 0.25, red 200 and red 100 give 0.25 × 200 + 0.75 × 100 = 125. Alpha is
        // blended the same way.
        final float inverse = 1f - ratio;
        return Color.argb(
                Math.round(Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
                Math.round(Color.red(color1) * ratio + Color.red(color2) * inverse),
                Math.round(Color.green(color1) * ratio + Color.green(color2) * inverse),
                Math.round(Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to extra-large, so >= LARGE covers both large and
        // extra-large screens.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The first of the longest whitespace-separated words.
     */
    public static String getLongestWord(String text) {
        String longest = "";
        // The strict > keeps the first of equal-length words, so "ab cd e" gives "ab". An empty
        // input, or the empty first piece left by a leading space, never beats the initial "".
        for (String word : text.split("\\s+")) {
            if (word.length() > longest.length()) {
                longest = word;
            }
        }
        return longest;
    }
}
