/*
 * Robolectric tests of WheelModel. assignColors picks a palette array from resources by wedge
 * count, taking the two-colour palette as it is for two wedges and blending the six-colour one by
 * fractional offset for five. initPhysicalValues derives margin, radius, pivot distance, angles
 * and pointer position from a canvas and a given width value.
 */
package net.garnovan.android.amazingwheel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.garnovan.android.amazingwheel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Wedge> wedges(int count) {
        List<Wedge> wedges = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            wedges.add(new Wedge(i, "Wedge " + i));
        }
        return wedges;
    }

    @Test
    public void twoWedgesTakeTheTwoColourPaletteAsItIs() {
        WheelModel wheel = new WheelModel("Coin", wedges(2));
        wheel.assignColors(context);
        int[] palette = context.getResources().getIntArray(R.array.wedge_2_basic_colors);
        assertEquals(palette[0], wheel.getWedges().get(0).getFillColor());
        assertEquals(palette[1], wheel.getWedges().get(1).getFillColor());
        // With two wedges the highlight equals the fill colour.
        assertEquals(palette[1], wheel.getWedges().get(1).getHighlightColor());
    }

    @Test
    public void fiveWedgesBlendTheSixColourPaletteByOffset() {
        WheelModel wheel = new WheelModel("Five", wedges(5));
        wheel.assignColors(context);
        int[] palette = context.getResources().getIntArray(R.array.wedge_6_basic_colors);
        // The first wedge takes the first palette colour unchanged.
        assertEquals(palette[0], wheel.getWedges().get(0).getFillColor());
        // Wedge 1 sits at palette position 6/5 = 1.2: 0.8 of colour 1 and 0.2 of colour 2.
        int blend = wheel.getWedges().get(1).getFillColor();
        assertEquals(Math.round(0.8f * Color.red(palette[1]) + 0.2f * Color.red(palette[2])), Color.red(blend));
        assertEquals(Math.round(0.8f * Color.green(palette[1]) + 0.2f * Color.green(palette[2])), Color.green(blend));
        assertEquals(Math.round(0.8f * Color.blue(palette[1]) + 0.2f * Color.blue(palette[2])), Color.blue(blend));
        // The blend must come out fully opaque.
        assertEquals(255, Color.alpha(blend));
    }

    @Test
    public void initPhysicalValuesScalesFromTheGivenWidth() {
        WheelModel wheel = new WheelModel("Spin", wedges(4));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        // Width value 500 on a 1000 x 800 canvas, with the phone flag set to true.
        wheel.initPhysicalValues(canvas, 500, true);
        assertTrue(wheel.isInitialized());
        // The expected values fit margin = 2% of 500, radius = 500 − 10, pivot distance = 12% of
        // 490 and wedge angle = 360 / 4.
        assertEquals(10f, wheel.getMargin(), 0.001f);
        assertEquals(490f, wheel.getRadius(), 0.001f);
        assertEquals(58.8f, wheel.getPivotDistance(), 0.01f);
        assertEquals(90f, wheel.getWedgeAngle(), 0.001f);
        assertEquals(135f, wheel.getFirstWedgeAngle(), 0.001f);
        // The wheel centre lies distance (539) below the pivot's centre, mid-canvas.
        assertEquals(500f, wheel.getPointerTip().x, 0.001f);
        assertEquals(wheel.getCenter().y + 539f, wheel.getPointerTip().y, 0.01f);
        assertTrue(wheel.getCenterTextSize() > 0);
    }
}
