/*
 * Holds a wheel's name and wedge list and derives, from a canvas and a width, the geometry used to
 * draw it and to tilt the pointer as wedge edges pass. initPhysicalValues must run before
 * updateRotation or the geometry getters mean anything, since they read the fields it fills, and
 * it sets initialized only once it finishes. assignColors loads a palette resource once, caches
 * it, and spreads or blends it over the wedges. updateRotation turns a wheel angle into a tilt
 * that getRotation returns. The wedge list is held by reference, so changes the caller makes show
 * through here.
 */
package net.garnovan.android.amazingwheel.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;

import java.util.List;

import net.garnovan.common.util.ThemeUtils;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.view.WheelView;

public class WheelModel {
    private final String tag = WheelModel.class.getSimpleName();

    private int id;
    private String name;
    /**
     * Loaded on the first assignColors call and kept, so later calls reuse that palette even if
     * the wedge count has changed.
     */
    private int[] colors = null;
    private List<Wedge> wedges;

    /**
     * Tilt in degrees from the last updateRotation; 0 when the rim is out of reach.
     */
    private float rotation;
    private int selectedIndex = -1;

    private boolean initialized = false;

    /**
     * From here to hubBounds every field is filled by initPhysicalValues and stays zero or null
     * until then.
     */
    private PointF center;
    private float margin;
    private float radius;
    private float distance;
    private RectF bounds;
    private PointF pointerBase;
    private PointF pointerTip;
    private float firstWedgeAngle;
    private float wedgeAngle;
    private float hubRadius;
    private float wedgeInnerRadius;
    private float textRadius;
    private float pivotRadius;
    private float pivotWidth;
    private float pivotDistance;
    private float pivotAngle;
    private float borderWidth;
    private double halfAngle;
    private double halfChord;
    private int centerTextSize;
    private int textAngle;
    private RectF hubBounds;

    public WheelModel(int id, String name, List<Wedge> wedges) {
        setValues(id, name, wedges);
    }

    public WheelModel(String name, List<Wedge> wedges) {
        setValues(-1, name, wedges);
    }

    private void setValues(int id, String name, List<Wedge> wedges) {
        this.id = id;
        this.name = name;
        this.wedges = wedges;
    }

    public void updateRotation(final float rotationDegrees) {
        // Folds the wheel angle into an offset within one wedge, measured from its edge. With 4
        // wedges (90°) and 100°, (360 + 100 − 45) % 360 = 55, and 55 % 90 = 55.
        final double angle = Math.toRadians((360f + rotationDegrees - wedgeAngle/2) % 360f % wedgeAngle);
        final double x = radius * Math.sin(angle);
        final double y = distance - radius*Math.cos(angle);
        final double hp = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));  // hypotenuse

        // hp is the gap from the pivot to the rim point at that offset; past the pivot length
        // pivotDistance there is no contact, so the tilt resets.
        if (hp > pivotDistance) {
            this.rotation = 0f;
            return;
        }
        // y is at least distance − radius = 0.1·radius, so x/y never divides by zero. hp ≥ y =
        // 0.1·radius exceeds halfChord = pivotWidth/2 = 0.04·radius, so the asin argument stays
        // below 1.
        final double a = Math.atan(x/y);              // angle of x and y side
        final double b = Math.asin(halfChord/hp);     // angle between h_p and half pivot W
        final float ccwRotation = (float) Math.toDegrees(a + b - halfAngle);
        // The sign is flipped before storing.
        this.rotation = -ccwRotation;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void assignColors(Context context) {
        if (wedges == null || wedges.size() == 0)
            return;

        int basicColorRes;
        // Wedge counts of 2, 3 and 4 have their own palettes; every other count, including 1 and
        // 5, uses the six-color set.
        switch (wedges.size()) {
            case 2:
                basicColorRes = R.array.wedge_2_basic_colors;
                break;
            case 3:
                basicColorRes = R.array.wedge_3_basic_colors;
                break;
            case 4:
                basicColorRes = R.array.wedge_4_basic_colors;
                break;
            default:
                basicColorRes = R.array.wedge_6_basic_colors;
                break;
        }

        if (colors == null) {
            final TypedArray colorArr = context.getResources().obtainTypedArray(basicColorRes);
            colors = new int[colorArr.length()];
            for (int i=0; i<colors.length; i++) {
                colors[i] = colorArr.getColor(i, Color.WHITE);
            }
            // recycle releases the TypedArray once its colors are copied out.
            colorArr.recycle();
        }

        final int basicSize = colors.length;
        final int wedgeSize= wedges.size();

        // Wedge i sits at palette position i·basicSize/wedgeSize. An exact hit takes that color;
        // otherwise the two neighbours are blended by the fractional part. With 6 colors and 8
        // wedges, i = 7 gives 5.25, so colors[5] is blended with colors[0], because index 6 wraps
        // to 0.
        for (int i=0; i<wedgeSize; i++) {
            final int colorIt;
            if (i * basicSize % wedgeSize == 0) {
                colorIt = colors[i * basicSize / wedgeSize];
            }
            else {
                final float calI = (float) i * basicSize / wedgeSize;
                final int flooredI = (int) Math.floor(calI);
                final int ceiledI = (int) Math.ceil(calI);
                final int color1 = colors[flooredI];
                final int color2 = colors[ceiledI == basicSize ? 0 : ceiledI];
                final float offset = calI - flooredI;
                colorIt = ThemeUtils.blendColors(color2, color1, offset);
            }
            wedges.get(i).setFillColor(colorIt);
            // Fill and highlight always get the same color.
            wedges.get(i).setHighlightColor(colorIt);
        }
    }

    public void initPhysicalValues(Canvas canvas, float w, boolean isCalcRotation) {
        long startT = System.currentTimeMillis();

        // All geometry scales with w. For w = 500 with rotation: margin 10, radius 490, distance
        // 539, pivotDistance 58.8, pivotWidth 39.2.
        margin = isCalcRotation ? 0.02f * w : 0;
        radius = w - margin;
        distance = radius * 1.1f;
        pivotDistance = (distance - radius) * 1.2f;
        pivotWidth = pivotDistance * 2f / 3f;
        // With pivotWidth two thirds of pivotDistance the ratio is 1/3, so halfAngle = asin(1/3) ≈
        // 19.47° and halfChord equals pivotWidth/2.
        halfAngle = Math.asin((pivotWidth/2)/pivotDistance);
        halfChord = pivotDistance * Math.sin(halfAngle);
        pivotRadius = (float) Math.sqrt(Math.pow(pivotDistance, 2) + Math.pow(pivotWidth/2, 2));
        pivotAngle = (float) Math.toDegrees(2*Math.atan((pivotWidth/2)/pivotDistance));

        // get center point
        float centerX = canvas.getWidth() / 2f;
        // The centre drops by 16 px to leave room when WheelView.shadowSupported is set.
        float centerY = (pivotWidth / 2) + (WheelView.shadowSupported ? 16 : 0);
        center = new PointF(centerX, centerY);

        // pivot
        float pivotCenterX = center.x;
        float pivotTipY = center.y + pivotDistance;
        pointerBase = new PointF(pivotCenterX, pivotTipY);

        // log
        Log.i(tag, String.format("R: %f\ndistance: %f\nh:%f\nr: %f\nangle: %f\n",
                radius, distance, pivotDistance, pivotRadius, pivotAngle));

        // get pointer tip
        if (isCalcRotation) {
            // bounds and hubBounds are centred on pointerTip, so this point is where the wheel is
            // drawn around. It lies distance below center here, or at y = radius in the other
            // branch.
            float triangleX = center.x;
            float triangleY = center.y + distance;
            pointerTip = new PointF(triangleX, triangleY);
        }
        else {
            float triangleX = center.x;
            float triangleY = radius;
            pointerTip = new PointF(triangleX, triangleY);
        }

        // get bounds
        float holeW = Math.abs(canvas.getWidth() / 2f - radius);
        // When radius is at least half the canvas width, the bounds span exactly 2·radius wide,
        // for example 1000 wide for radius 500 on an 800-wide canvas. They are always 2·radius
        // tall.
        float boundsLeft = -holeW;
        float boundsTop = pointerTip.y - radius;
        float boundsRight = holeW + canvas.getWidth();
        float boundsBottom = pointerTip.y - radius + 2 * radius;
        bounds = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);

        // get wheel angle info
        if (wedges != null && wedges.size() > 0) {
            // With no wedges the whole circle is one 360° span. firstWedgeAngle then follows, for
            // example 135° for 4 wedges.
            wedgeAngle = 360f / wedges.size();
        } else {
            wedgeAngle = 360f;
        }
        firstWedgeAngle = 180f - wedgeAngle / 2f;

        // get hub radius information
        hubRadius = radius / 3f;
        // The hub is a third of the radius, text sits at two thirds of the hub, and the border is
        // a tenth of the hub: for radius 490 that gives 163.3, 108.9 and 16.3.
        wedgeInnerRadius = radius - hubRadius;
        textRadius = 2f * hubRadius / 3f;
        borderWidth = hubRadius / 10f;

        // text angle
        textAngle = Math.min(name.length() * 9, 270);

        // text size
        int textSize = 40;
        // textAngle allows 9° per character up to 270°, so name must not be null. The target width
        // is the arc length at textRadius, truncated: 12 characters give 108° and about 205 px.
        final float TEXT_WIDTH = (int) (Math.toRadians(textAngle) * textRadius);
        Log.i(tag, String.format("TEXT_WIDTH: %f", TEXT_WIDTH));
        final TextPaint centralTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float measureWidth = TEXT_WIDTH + 1;
        // Starting from 40, shrinks in steps of 2 until the text fits, then grows until it no
        // longer does, and keeps the step below. An empty name stops at 38 and yields 36.
        while (measureWidth > TEXT_WIDTH) {
            textSize -= 2;
            centralTextPaint.setTextSize(textSize);
            measureWidth = centralTextPaint.measureText(name);
            Log.i(tag, String.format("While 1 measureWidth: %f", measureWidth));
        }
        while (measureWidth < TEXT_WIDTH) {
            textSize += 2;
            centralTextPaint.setTextSize(textSize);
            measureWidth = centralTextPaint.measureText(name);
            Log.i(tag, String.format("While 2 measureWidth: %f", measureWidth));
        }
        centerTextSize = textSize - 2;
        Log.i(tag, String.format("centerTextSize: %d", centerTextSize));

        // center spin button bounds
        float spinLeft = pointerTip.x - textRadius;
        // A square of side 2·textRadius around pointerTip, matching the text circle.
        float spinTop = pointerTip.y - textRadius;
        float spinRight = pointerTip.x + textRadius;
        float spinBottom = pointerTip.y + textRadius;
        hubBounds = new RectF(spinLeft, spinTop, spinRight, spinBottom);

        initialized = true;

        Log.i(tag, String.format("initPhysicalValues time: %d", System.currentTimeMillis() - startT));
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasMultipleWedges() {
        return wedges != null && wedges.size() > 1;
    }

    /* Start Getter */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Wedge> getWedges() {
        return wedges;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public PointF getPointerTip() {
        return pointerTip;
    }

    public float getRadius() {
        return radius;
    }

    public float getMargin() {
        return margin;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getFirstWedgeAngle() {
        return firstWedgeAngle;
    }

    public float getWedgeAngle() {
        return wedgeAngle;
    }

    public float getHubRadius() {
        return hubRadius;
    }

    public int getTextAngle() {
        return textAngle;
    }

    public int getCenterTextSize() {
        return centerTextSize;
    }

    public RectF getHubBounds() {
        return hubBounds;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getPivotDistance() {
        return pivotDistance;
    }

    public float getPivotWidth() {
        return pivotWidth;
    }

    public float getPivotRadius() {
        return pivotRadius;
    }

    public float getPivotAngle() {
        return pivotAngle;
    }
    /* End Getter */

    @Override
    public String toString() {
        // Requires a non-null wedge list.
        return String.format("{id: %d, name: \"%s\", wedges: %s}",
                id, name, wedges.toString());
    }

    public PointF getCenter() {
        return center;
    }

    public float getRotation() {
        return rotation;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
