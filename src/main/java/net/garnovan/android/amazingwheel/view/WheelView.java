/*
 * Renders a spinnable wheel of labelled wedges with a center label, a hub peg and a pointer, lets
 * the user drag and fling it, and reports which wedge sits under the pointer. Touch events only
 * record finger velocity and move the spin state machine. Each onDraw calls updateSpin, which
 * turns that velocity into an angular speed, decays it while flinging, advances the angle, picks
 * the selected wedge and invalidates again while the wheel moves, so drawing drives the animation.
 * The nested SpinState, TouchState, PaintSet and BitmapCache objects hold the state these steps
 * share. The cached bitmaps depend on the wheel's sizes, so onDraw builds them lazily after the
 * wheel has been initialized, and setWheel and releaseResources drop them.
 */
package net.garnovan.android.amazingwheel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import net.garnovan.common.util.ThemeUtils;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.logging.LogUtil;
import net.garnovan.android.amazingwheel.model.Wedge;
import net.garnovan.android.amazingwheel.model.WheelModel;

import org.slf4j.Logger;

public class WheelView extends View {

    /** Name for logging */
    private static final String TAG = WheelView.class.getSimpleName();
    private static final String DEBUG_TAG = WheelView.class.getSimpleName();

    /**
     * Gates every shadow layer and the extra padding that the wheel and hub bitmaps reserve for
     * blurred edges; without it the hub, face and divider dots draw with the plain fill paint
     * instead of shadowPaint.
     */
    public static final boolean shadowSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    protected Logger log;

    private Context context;

    /**
     * Read from XML; when set, the wheel model is rotated with the spin angle, the hub, pointer
     * and label bitmaps are drawn, and onMeasure sizes the view from the screen height instead of
     * its width.
     */
    private boolean rotateWithView = false;

    /**
     * Read from XML; when false, onTouchEvent ignores all input, updateSpin runs no physics and
     * onDraw draws the wheel live with drawSpinningWheel rather than from the cached bitmap.
     */
    private boolean interactive = false;

    /**
     * Spin direction that updateSpin refuses: a fling in this direction gets direction 0 and
     * therefore zero speed. readAttributes sets it to -1; a value of 0 blocks nothing, since
     * computed directions are only -1 or 1.
     */
    private int wayLockRolling = 0;

    /**
     * Pixel sizes from dimension resources: the text size is where wedge label fitting starts, the
     * shadow size is the blur radius of the shared text paint.
     */
    private int wedgeTextSize;
    private int wedgeTextShadowSize;

    /**
     * onDraw and several drawers return early while this is null; onDraw initializes its physical
     * values on the first frame.
     */
    private WheelModel wheel = null;

    private ScaleGestureDetector scaleDetector;

    /**
     * Multiplies half the canvas width to give the radius passed to initPhysicalValues, so this
     * view reads it only while the wheel is uninitialized; starts at 1.5 on tablets and 1.3
     * elsewhere.
     */
    private float scaleFactor;

    /**
     * Created on the first onDraw, not in the constructor; onTouchEvent treats a null value like a
     * running fling and rejects the touch.
     */
    private SpinState spinState;

    private DisplayMetrics displayMetrics;

    private TouchState touchState;

    private BitmapCache bitmapCache;

    private PaintSet paints;

    /**
     * Index last reported to the listener; -1 means none yet, so the next updateSpin reports a
     * wedge and calls setSelectedIndex.
     */
    private int lastWedgeIndex = -1;

    /**
     * While false, updateSpin skips all physics; onWindowFocusChanged refreshes the frame
     * timestamp on regaining focus.
     */
    private boolean hasWindowFocus = true;

    private OnWheelAnimationListener animationListener;

    /**
     * Callbacks fired from updateSpin, setWheel and showNoDataDialog; every call site checks for a
     * null listener first.
     */
    public interface OnWheelAnimationListener {

        void onCenterTextChanged(String value);

        void onWedgeChanged(String value);

        void onSpinStarted();

        void onFlingEnded();

        void onSpinStopped();

    }

    /**
     * Spin state values: 0 idle, 1 dragging, 2 released, 3 flinging, 4 fling ended, 5 stopping.
     */
    private class SpinState {
        /**
         * Current wheel angle in degrees, kept in [0, 360) by updateSpin.
         */
        public float angleDegree = 0;
        /**
         * Signed angular speed in degrees per second; while spinning its sign matches direction.
         */
        public float degreeVelocity;
        /**
         * Deceleration in degrees per second squared, recomputed each frame from the current
         * speed.
         */
        public float acceleration;

        /**
         * Millisecond timestamp of the last frame or touch-down; updateSpin takes the frame length
         * from it.
         */
        public long lastTime;

        public int state;
        /**
         * -1 or 1 for the two turn senses, 0 when the direction is locked or nothing has spun yet.
         */
        public int direction;

        public SpinState() {
            reset();
        }

        /**
         * Returns to angle 0, idle state 0 and no direction; setWheel calls it so a new wheel
         * starts from the same position.
         */
        public void reset() {
            angleDegree = 0;
            angleDegree = 0;
            lastTime = 0;
            state = 0;
            direction = 0;
        }
    }

    /**
     * Finger tracking filled by onTouchEvent and turned into angular speed by updateSpin.
     */
    private class TouchState {
        public VelocityTracker velocityTracker = null;

        /**
         * Pixels per second from the velocity tracker, taken at the last ACTION_MOVE.
         */
        public float velocityX = 0;
        public float velocityY = 0;

        public PointF previousPoint;
        public PointF currentPoint;
        public PointF midPoint;
        public Toast toast;

        public TouchState() {
            previousPoint = new PointF(0, 0);
            currentPoint = new PointF(0, 0);
            midPoint = new PointF(0, 0);
            // Built once and reused: shown when a touch arrives during a fling, cancelled when the
            // spin passes through the stopping state.
            toast = Toast.makeText(context, context.getString(R.string.message_cant_spin), Toast.LENGTH_SHORT);
        }

        /**
         * The midpoint of the last two samples is the lever point updateSpin uses. Example:
         * samples (100, 40) then (120, 60) give midpoint (110, 50).
         */
        public void updatePoints(float x, float y) {
            previousPoint.set(currentPoint);
            currentPoint.set(x, y);
            midPoint.set((currentPoint.x + previousPoint.x)/2f, (currentPoint.y + previousPoint.y)/2f);
        }
    }

    /**
     * Pre-rendered images of the wheel face, pointer, hub peg and center label, plus one Matrix
     * reused for rotating each of them in onDraw. Every size comes from the wheel model, so the
     * cache must be rebuilt when the wheel changes.
     */
    private class BitmapCache {
        public Bitmap wheelBitmap;
        public Bitmap pointerBitmap;
        public Bitmap hubBitmap;
        public Bitmap labelBitmap;
        public int shadowSize;
        public Matrix matrix;

        public BitmapCache() {
            createBitmaps();
        }

        /**
         * The label is drawn first because drawWheelFace composites it into the wheel image; the
         * model must already be initialized, since all sizes here are read from it.
         */
        public void createBitmaps() {
            matrix = new Matrix();

            int hubRadius = (int) Math.ceil(wheel.getHubRadius());
            // Square of side 2 × ceil(hubRadius), the hub circle's bounding box; drawCenterText
            // centers on it.
            labelBitmap = Bitmap.createBitmap(hubRadius * 2, hubRadius * 2, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(labelBitmap);
            drawCenterText(c);

            int wheelRadius = (int) Math.ceil(wheel.getRadius() + wheel.getMargin());
            int margin = 0;

            // The 10 extra pixels per side match the blur radius 10 of the shadow drawWheelFace
            // puts on the outer ring.
            if (shadowSupported) {
                margin += 10;
            }

            // Example: radius 300 and margin 12 give 312, plus 10 with shadows, so a 644 × 644
            // bitmap.
            int size = (wheelRadius + margin) * 2;
            wheelBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            c = new Canvas(wheelBitmap);
            drawWheelFace(c, labelBitmap, paints);

            // Shadow room is a twentieth of the radius. The pointer image holds one wedge lying on
            // its side: width radius plus two shadows, height the wedge's chord 2R·sin(angle/2)
            // plus two shadows. Example: R = 300 and 45° wedges give shadow 15, width 330 and
            // height 229.6 + 30, truncated to 259.
            shadowSize = (int) (wheel.getRadius() / 20f);
            pointerBitmap = Bitmap.createBitmap(
                (int) (wheel.getRadius() + shadowSize * 2),
                (int) (wheel.getRadius() * 2 * Math.sin(Math.toRadians(wheel.getWedgeAngle() / 2f)) + shadowSize * 2),
                Bitmap.Config.ARGB_8888);
            c = new Canvas(pointerBitmap);
            drawWheelShadow(c, shadowSize, paints);

            // Half-size is the pivot distance, padded by 16 when shadows are on to match the blur
            // radius drawHub uses.
            size = (int) Math.ceil(wheel.getPivotDistance());
            if (shadowSupported) {
                size += 16;
            }
            hubBitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
            c = new Canvas(hubBitmap);
            drawHub(c, paints);
        }

        /**
         * After this the cache must not be used, so callers also null their reference and let
         * onDraw build a new one.
         */
        public void recycleBitmaps() {
            wheelBitmap.recycle();
            wheelBitmap = null;

            labelBitmap.recycle();
            labelBitmap = null;

            pointerBitmap.recycle();
            pointerBitmap = null;

            hubBitmap.recycle();
            hubBitmap = null;

            matrix = null;
        }
    }

    /**
     * Multiplies the scale factor by each pinch step and keeps it within [1, 1.5].
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Example: 1.3 × 1.2 = 1.56 clamps to 1.5; 1.3 × 0.7 = 0.91 clamps to 1.
            scaleFactor = Math.max(1f, Math.min(scaleFactor, 1.5f));
            log.debug(String.format("onScale scaleFactor: %f", scaleFactor));
            postInvalidate();
            return true;
        }
    }

    /**
     * Paints shared by all drawing code. Color, text size and shadow layer are changed per use, so
     * each drawer sets the color it needs before each shape.
     */
    private class PaintSet {
        public Paint bitmapPaint;
        public Paint fillPaint;
        public Paint shadowPaint;
        public Paint strokePaint;
        public TextPaint textPaint;

        public PaintSet() {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);

            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(ThemeUtils.getColor(context, R.color.black));

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(ThemeUtils.getColor(context, R.color.white));
            textPaint.setTextSize(wedgeTextSize);
            // Wedge labels are white with a black blur of wedgeTextShadowSize around them.
            textPaint.setShadowLayer(wedgeTextShadowSize, 0, 0, ThemeUtils.getColor(context, R.color.black));
        }
    }

    /**
     * Constructor
     * (Used by the app)
     */
    public WheelView(Context context) {
        // Both constructors end in readAttributes, which builds every helper object; with no
        // AttributeSet both flags stay false.
        super(context);
        readAttributes(context, null);
    }

    /**
     * Constructor
     * (Used by XML)
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Reads XML attributes (attrs.xml)
     *
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Stored first because TouchState and PaintSet, created below, read this field.
        this.context = context;

        if (attrs != null) {
            TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.WheelView);
            rotateWithView = a.getBoolean(R.styleable.WheelView_rotateWithView, false);
            interactive = a.getBoolean(R.styleable.WheelView_interactive, false);
            a.recycle();
        }
        // Starting radius multiplier; ScaleListener and setScaleFactor can change it later.
        scaleFactor = ThemeUtils.isTablet(getContext()) ? 1.5f : 1.3f;
        setWayLockRolling(-1);

        log = LogUtil.getLogger(TAG);

        // Full display size, which onMeasure uses instead of the height offered by the parent.
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Read before PaintSet is created, because its text paint copies both values.
        wedgeTextSize = getResources().getDimensionPixelSize(R.dimen.default_wedge_text_size_in_wheel);
        wedgeTextShadowSize = getResources().getDimensionPixelSize(R.dimen.wedge_text_shadow_size_in_wheel);

        touchState = new TouchState();

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        paints = new PaintSet();
    }

    /**
     * Draws the hub disc and the wheel name, fitted inside it, onto the label bitmap; with a null
     * name only the disc is drawn.
     */
    private void drawCenterText(Canvas c) {
        if (wheel == null) return;

        PointF center = new PointF(c.getWidth()/2f, c.getHeight()/2f);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.LTGRAY);
        // Plain gray disc first; the slightly smaller gradient disc drawn next leaves a thin outer
        // rim.
        c.drawCircle(center.x, center.y, wheel.getHubRadius(), p);

        // hub
        float radiusShrinkBy = wheel.getHubRadius()/20f;
        p.setShadowLayer(radiusShrinkBy, 0, 0, Color.WHITE);
        p.setShader(new RadialGradient(center.x, center.y, wheel.getHubRadius() - radiusShrinkBy, Color.LTGRAY, Color.WHITE, Shader.TileMode.MIRROR));
        c.drawCircle(center.x, center.y, wheel.getHubRadius() - radiusShrinkBy, p);

        // label
        String centerTextValue = wheel.getName();
        // Start of the fitting loop, which subtracts before first use, so the first size tried is
        // 95.
        int textSize = 100;
        if (centerTextValue != null) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.WHITE);
            // Width fixed from the starting 100, giving a 10 px outline used only for the halo
            // pass.
            textPaint.setStrokeWidth(textSize/10f);

            // Side of the square inscribed in the inner disc, r·2·sin(45°) = r·√2. Example: inner
            // radius 57 gives an 80.6 px box.
            float stableWidth = 2 * (wheel.getHubRadius() - radiusShrinkBy) * (float) Math.sin(Math.PI / 4);
            StaticLayout textLayout = null;

            float stableHeight = stableWidth;
            float textWidth = stableWidth;
            // The longest word is measured on its own so that no single word is wider than the
            // box, not only the wrapped block.
            String text = ThemeUtils.getLongestWord(centerTextValue);
            // Shrinks by 5 until the wrapped layout fits the box height and the longest word fits
            // its width; each pass rebuilds the layout at the new size.
            do {
                textSize = textSize - 5;
                textPaint.setTextSize(textSize);
                textWidth = textPaint.measureText(text);
                textLayout = new StaticLayout(
                    centerTextValue, textPaint, (int) stableWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
            } while (textLayout.getHeight() > stableHeight || textWidth > stableWidth);

            // Temporary bitmap matching the inner disc, holding only the stroked text so it can be
            // recolored as a mask.
            Bitmap textBitmap = Bitmap.createBitmap(
                (int) (2 * Math.ceil(wheel.getHubRadius() - radiusShrinkBy)),
                (int) (2 * Math.ceil(wheel.getHubRadius() - radiusShrinkBy)),
                Bitmap.Config.ARGB_8888);
            Canvas textBitmapCanvas = new Canvas(textBitmap);

            textBitmapCanvas.translate(
                (textBitmapCanvas.getWidth() - textLayout.getWidth())/2,
                (textBitmapCanvas.getHeight() - textLayout.getHeight())/2
            );
            textLayout.draw(textBitmapCanvas);

            Paint textShadowMaskPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            textShadowMaskPaint.setStyle(Paint.Style.FILL);
            // Sets red, green and blue to fixed offsets and passes alpha through, so the stroked
            // glyphs become a flat halo shape.
            ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                0, 0, 0, 0, 200,
                0, 0, 0, 0, 200,
                0, 0, 0, 0, 200,
                0, 0, 0, 255, 0});
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            textShadowMaskPaint.setColorFilter(colorMatrixColorFilter);
            // Halo goes down first; the temporary bitmap is recycled right away as nothing else
            // uses it.
            c.drawBitmap(textBitmap, center.x - textBitmap.getWidth()/2f, center.y - textBitmap.getHeight()/2f, textShadowMaskPaint);
            textBitmap.recycle();

            c.save();
            c.translate(center.x - textLayout.getWidth()/2, center.y - textLayout.getHeight()/2);
            // The layout draws with this same TextPaint, so switching it to a black fill with no
            // stroke redraws the same lines as solid text over the halo.
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(0);
            textLayout.draw(c);
            c.restore();
        }
    }

    /**
     * Draws the wheel.
     *
     * @param c The canvas used to draw into.
     */
    private void drawSpinningWheel(Canvas c, float startAngle, int direction, PaintSet paints) {

        // Live drawing used when the view is not interactive: wedges rotated by startAngle around
        // the pointer tip, then the hub, its name along an arc, and a veil for single-wedge
        // wheels.
        if (wheel == null) return;

        c.save();

        // first, draw the wedges
        if (wheel.hasMultipleWedges()) {

            // rotate by 90 degrees plus the current angle before drawing the wedges
            c.rotate(90 + startAngle, wheel.getPointerTip().x, wheel.getPointerTip().y);

            List<Wedge> wedgeList = wheel.getWedges();
            for (int i = 0; i < wedgeList.size(); i++) {
                Wedge wedge = wedgeList.get(i);
                // The wedge chosen by updateSpin uses its highlight color.
                if (i == wheel.getSelectedIndex()) {
                    paints.fillPaint.setColor(wedge.getHighlightColor());
                } else {
                    paints.fillPaint.setColor(wedge.getFillColor());
                }
                drawWedge(
                    c,
                    wheel.getPointerTip(),
                    wheel.getRadius(),
                    wheel.getBounds(),
                    wheel.getFirstWedgeAngle(),
                    wheel.getWedgeAngle(),
                    wedge,
                    paints);

                // Each wedge is drawn at the same canvas angles and the canvas is then turned back
                // one wedge angle, so wedge i ends up i wedge angles from the first.
                c.rotate(-wheel.getWedgeAngle(), wheel.getPointerTip().x, wheel.getPointerTip().y);
            }
            c.restore();
        }

        paints.fillPaint.setColor(ThemeUtils.getColor(context, R.color.deep_orange_900));
        c.drawCircle(wheel.getPointerTip().x, wheel.getPointerTip().y, wheel.getHubRadius(), paints.fillPaint);

        paints.fillPaint.setColor(ThemeUtils.getColor(context, R.color.black));
        c.drawCircle(wheel.getPointerTip().x, wheel.getPointerTip().y, wheel.getBorderWidth(), paints.fillPaint);

        Path p = new Path();
        // Arc on the hub bounds spanning textAngle, starting textAngle/2 past 90° plus the spin
        // angle, so the name turns with the wheel.
        p.addArc(wheel.getHubBounds(), 90 + wheel.getTextAngle()/2 + startAngle, wheel.getTextAngle());
        paints.textPaint.setTextSize(wheel.getCenterTextSize());
        c.drawTextOnPath(wheel.getName(), p, 0, 0, paints.textPaint);

        // A single-wedge wheel gets a translucent dark overlay.
        if (!wheel.hasMultipleWedges()) {
            paints.fillPaint.setColor(ThemeUtils.getColor(context, R.color.dark_gray_transparent));
            c.drawCircle(wheel.getPointerTip().x, wheel.getPointerTip().y, wheel.getRadius(), paints.fillPaint);
        }

    }

    /**
     * Draws the pivoting peg that holds the wheel in place.
     *
     * @param c The canvas used to draw into.
     */
    private void drawHub(Canvas c, PaintSet paints) {
        // Draws the peg: a pie slice whose apex lies pivotDistance below the canvas center,
        // opening upward, a half disc at the center, and a black dot.
        PointF screenCenter = new PointF(c.getWidth()/2, c.getHeight()/2);
        PointF tip = new PointF(screenCenter.x, screenCenter.y + wheel.getPivotDistance());

        RectF tipBounds = new RectF(
                tip.x - wheel.getPivotRadius(), tip.y - wheel.getPivotRadius(),
                tip.x + wheel.getPivotRadius(), tip.y + wheel.getPivotRadius());
        RectF tailBounds = new RectF(screenCenter.x - wheel.getPivotWidth()/2f, screenCenter.y - wheel.getPivotWidth()/2f,
                screenCenter.x + wheel.getPivotWidth()/2f, screenCenter.y + wheel.getPivotWidth()/2f);

        Paint hubPaint;

        // With shadows the shapes are drawn twice: once with a 16 px black blur, then without it
        // so the crisp white fill covers the blurred interior and only the outer shadow shows.
        if (shadowSupported) {
            hubPaint = paints.shadowPaint;
        } else {
            hubPaint = paints.fillPaint;
        }

        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setColor(ThemeUtils.getColor(context, R.color.white));
        if (shadowSupported) {
            hubPaint.setShadowLayer(16, 0, 0, Color.BLACK);
        }
        c.drawArc(tipBounds, 270 - wheel.getPivotAngle() / 2f, wheel.getPivotAngle(), true, hubPaint);
        c.drawArc(tailBounds, 180, 180, true, hubPaint);

        if (shadowSupported) {
            hubPaint.setShadowLayer(0, 0, 0, 0);
            c.drawArc(tipBounds, 270 - wheel.getPivotAngle() / 2f, wheel.getPivotAngle(), true, hubPaint);
            c.drawArc(tailBounds, 180, 180, true, hubPaint);
        }

        paints.fillPaint.setColor(ThemeUtils.getColor(context, R.color.black));
        // Center dot radius is a tenth of the pivot width.
        c.drawCircle(screenCenter.x, screenCenter.y, wheel.getPivotWidth()/10f, paints.fillPaint);
    }

    /**
     * Draws a wedge with its text along the radius.
     *
     * The fitted text size is cached in the wedge after the first measurement.
     *
     * @param c The {@link android.graphics.Canvas} on which to draw.
     * @param wheelCenter The center of rotation.
     * @param radius The radius of the wheel
     * @param wheelBounds The bounds, within which the wheel is drawn.
     * @param startAngle The angle (in degrees) from the horizontal at which to start drawing the wedge.
     * @param sweepAngle The angle (in degrees) that the wedge will sweep, starting at the
     *                   startAngle.
     * @param wedge A {@link Wedge} that holds the details of the wedge to be drawn.
     * @param paints The paints used for the wedge and its text.
     */
    private void drawWedge(Canvas c, PointF wheelCenter, float radius, RectF wheelBounds, float startAngle, float sweepAngle, Wedge wedge, PaintSet paints) {
        // Fills the wedge, then lays its label along the radius pointing left from the center in
        // the current canvas rotation.
        c.drawArc(wheelBounds, startAngle, sweepAngle, true, paints.fillPaint);

        c.save();

        // Label box is two thirds of the radius wide and as tall as the wedge's chord at half the
        // radius. Example: radius 300 and 45° give width 200 and height 150·2·sin(22.5°) = 114.
        int labelWidth = (int) radius * 2/3;
        int labelHeight = (int) (((int) radius >> 1) * 2 * Math.sin(Math.toRadians(sweepAngle/2f)));
        String text = wedge.getName();

        StaticLayout labelLayout = null;
        // The wedge's border color value doubles as the text-size cache: while it equals
        // Color.WHITE the size is fitted by shrinking 2 px at a time from wedgeTextSize until the
        // layout height fits, then stored with setBorderColor; later draws read it back as the
        // size.
        if (wedge.getBorderColor() == Color.WHITE) {
            int size = wedgeTextSize + 2;
            do {
                size = size - 2;
                paints.textPaint.setTextSize(size);
                labelLayout = new StaticLayout(
                        text, paints.textPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
            } while (labelLayout.getHeight() > labelHeight);
            wedge.setBorderColor(size);
        } else {
            paints.textPaint.setTextSize(wedge.getBorderColor()); // use cached text size instead
            labelLayout = new StaticLayout(
                    text, paints.textPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        }

        // Starts the label at the rim left of the center and centers it vertically on the
        // horizontal line through the center.
        c.translate(wheelCenter.x - radius, wheelCenter.y - (labelLayout.getHeight() >> 1));
        labelLayout.draw(c);

        c.restore();
    }

    /**
     * The pointer.
     *
     * @param c The canvas used to draw.
     */
    private void drawPointer(Canvas c, PaintSet paints) {
        // Turns the pointer image around the pointer tip by the last reported wedge relative to
        // the spin angle. Example: index 2, 45° wedges, angle 100 give (360 − 90 + 100 + 90) % 360
        // = 100°.
        c.save();
        c.rotate(
            (360 - lastWedgeIndex * wheel.getWedgeAngle() + spinState.angleDegree + 90) % 360,
            wheel.getPointerTip().x, wheel.getPointerTip().y);
        // The wedge apex lies shadowSize in from the image's right edge at half its height, so
        // these offsets put the apex on the pointer tip.
        c.drawBitmap(
            bitmapCache.pointerBitmap,
            wheel.getPointerTip().x - bitmapCache.pointerBitmap.getWidth() + bitmapCache.shadowSize,
            wheel.getPointerTip().y - bitmapCache.pointerBitmap.getHeight()/2f,
            paints.bitmapPaint);
        c.restore();
    }

    /**
     * Draws the shadowed wedge outline used for the pointer.
     *
     * The shadow layer is only applied when shadow effects are supported in this OS.
     *
     * @param c The {@link android.graphics.Canvas} into which this shadow will be drawn.
     * @param shadowRadius Length of the shadow.
     * @param paints The paint set of this view.
     */
    private void drawWheelShadow(Canvas c, int shadowRadius, PaintSet paints) {

        // Builds the pointer image: a white wedge with a white glow, the wedge cut out to leave
        // only the glow, then a translucent light wedge refilled in its place.
        if (wheel == null) return;

        // Apex sits radius + shadow from the left edge and at mid height, leaving shadow room on
        // every side.
        PointF wheelCenter = new PointF(wheel.getRadius() + shadowRadius, c.getHeight()/2f);

        float radius = 1 + wheel.getRadius();
        RectF wheelBounds = new RectF(wheelCenter.x - radius, wheelCenter.y - radius,
                wheelCenter.x + radius, wheelCenter.y + radius);

        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tmpPaint.setStyle(Paint.Style.FILL);
        if (shadowSupported) {
            tmpPaint.setShadowLayer(shadowRadius, 0, 0, Color.WHITE);
        }
        tmpPaint.setColor(Color.WHITE);
        c.drawArc(wheelBounds, wheel.getFirstWedgeAngle(), wheel.getWedgeAngle(), true, tmpPaint);

        // Cut the arc out again with DST_OUT, leaving only the shadow
        tmpPaint.reset();
        tmpPaint.setAntiAlias(true);
        // After reset the paint is opaque, and DST_OUT clears destination pixels under full source
        // alpha, so the wedge area is erased exactly.
        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        c.drawArc(wheelBounds, wheel.getFirstWedgeAngle(), wheel.getWedgeAngle(), true, tmpPaint);

        // With the xfermode cleared, the same wedge is refilled with the translucent gray inside
        // the remaining glow.
        tmpPaint.setColor(ThemeUtils.getColor(context, R.color.light_gray_transparent));
        tmpPaint.setXfermode(null);
        c.drawArc(wheelBounds, wheel.getFirstWedgeAngle(), wheel.getWedgeAngle(), true, tmpPaint);
    }

    /**
     * Draws the face of the wheel, which contains an outer ring, and a bevelled edge and drop
     * shadow around the wheel.
     *
     * @param c The {@link android.graphics.Canvas} into which to draw.
     * @param labelBitmap The center label bitmap, or null.
     * @param paints The paint set of this view.
     */
    private void drawWheelFace(Canvas c, Bitmap labelBitmap, PaintSet paints) {

        // Composes the wheel image: gray outer ring with a dark shadow, inner disc with a white
        // glow for a bevel, wedges with edge lines and dots, the label under a translucent foil,
        // and a veil for single-wedge wheels.
        if (wheel == null) return;

        PointF center = new PointF(c.getWidth()/2f, c.getHeight()/2f);
        RectF wheelBounds = new RectF(
                center.x - wheel.getRadius(), center.y - wheel.getRadius(),
                center.x + wheel.getRadius(), center.y + wheel.getRadius());

        c.save();

        Log.i(DEBUG_TAG, String.format("drawWheel size %d x %d", c.getWidth(), c.getHeight()));

        Paint facePaint;
        if (shadowSupported) {
            facePaint = paints.shadowPaint;
        } else {
            facePaint = paints.fillPaint;
        }

        facePaint.setColor(Color.LTGRAY);
        facePaint.setStyle(Paint.Style.FILL);
        if (shadowSupported) {
            facePaint.setShadowLayer(10, 0, 0, Color.BLACK);
        }
        c.drawCircle(center.x, center.y, wheel.getRadius() + wheel.getMargin(), facePaint);

        // Glow width equals the margin, filling the ring between the wheel edge and the outer
        // circle.
        facePaint.setShadowLayer(wheel.getMargin(), 0, 0, Color.WHITE);
        c.drawCircle(center.x, center.y, wheel.getRadius(), facePaint);

        if (wheel.hasMultipleWedges()) {

            // Edge points lie 3 px inside the rim at ±half a wedge angle from the leftward
            // horizontal. Example: R = 300 and 45° wedges give dx = 297·cos 22.5° ≈ 274.4 and dy ≈
            // 113.7.
            float pointerOffset = 3f;
            float pointerDx = (wheel.getRadius() - pointerOffset) * (float) Math.cos(Math.toRadians(wheel.getWedgeAngle() / 2f));
            float pointerDy = (wheel.getRadius() - pointerOffset) * (float) Math.sin(Math.toRadians(wheel.getWedgeAngle() / 2f));
            PointF highPointer = new PointF(center.x - pointerDx, center.y - pointerDy);
            PointF lowPointer = new PointF(center.x - pointerDx, pointerDy + center.y);
            Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pointerPaint.setStyle(Paint.Style.STROKE);
            pointerPaint.setStrokeWidth(3);
            pointerPaint.setColor(Color.LTGRAY);
            Paint pointerDotPaint;
            if (shadowSupported) {
                pointerDotPaint = paints.shadowPaint;
            } else {
              pointerDotPaint = paints.fillPaint;
            }
            if (shadowSupported) {
                pointerDotPaint.setShadowLayer(5, 0, 0, Color.DKGRAY);
            }
            pointerDotPaint.setColor(Color.WHITE);

            // first, draw the wedges, rotated by 90 degrees
            c.rotate(90, center.x, center.y);

            List<Wedge> wedgeList = wheel.getWedges();
            for (int i = 0; i < wedgeList.size(); i++) {
                Wedge wedge = wedgeList.get(i);
                if (i == wheel.getSelectedIndex()) {
                    paints.fillPaint.setColor(wedge.getHighlightColor());
                } else {
                    paints.fillPaint.setColor(wedge.getFillColor());
                }
                drawWedge(
                        c,
                        center,
                        wheel.getRadius(),
                        wheelBounds,
                        wheel.getFirstWedgeAngle(),
                        wheel.getWedgeAngle(),
                        wedge,
                        paints);

                // After each canvas turn these lines and dots land on the current wedge's two
                // edges.
                c.drawLine(center.x, center.y, highPointer.x, highPointer.y, pointerPaint);
                c.drawLine(center.x, center.y, lowPointer.x, lowPointer.y, pointerPaint);
                c.drawCircle(highPointer.x, highPointer.y, 3, pointerDotPaint);
                c.drawCircle(lowPointer.x, lowPointer.y, 3, pointerDotPaint);

                // Turning back one wedge angle places the next wedge beside the previous one while
                // drawWedge draws at fixed angles.
                c.rotate(-wheel.getWedgeAngle(), center.x, center.y);
            }

            c.restore();
        }

        if (labelBitmap != null) {
            c.drawBitmap(labelBitmap, center.x - labelBitmap.getWidth()/2f, center.y - labelBitmap.getHeight()/2f, paints.bitmapPaint);
            Paint foilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            foilPaint.setStyle(Paint.Style.FILL);
            foilPaint.setColor(ThemeUtils.getColor(context, R.color.dark_transparent_fade));
            c.drawCircle(center.x, center.y, wheel.getHubRadius(), foilPaint);
        }

        if (!wheel.hasMultipleWedges()) {
            paints.fillPaint.setColor(ThemeUtils.getColor(context, R.color.dark_gray_transparent));
            c.drawCircle(center.x, center.y, wheel.getRadius(), paints.fillPaint);
        }

    }

    /**
     * Frees the velocity tracker and cached bitmaps; ACTION_DOWN obtains a new tracker and onDraw
     * rebuilds the bitmaps.
     */
    public void releaseResources() {
        log.debug("Release resource");
        if (touchState != null && touchState.velocityTracker != null) {
            touchState.velocityTracker.recycle();
            touchState.velocityTracker = null;
        }
        if (bitmapCache != null) {
            bitmapCache.recycleBitmaps();
            bitmapCache = null;
        }
    }

    /**
     * Advances the spin by one frame using rotateTime, a millisecond timestamp, then updates the
     * selected wedge; it runs on every onDraw and invalidates while the wheel moves.
     */
    public void updateSpin(long rotateTime) {
        // Without focus the physics pauses but redraws continue.
        if (!hasWindowFocus) {
            invalidate();
        } else if (interactive) {
            // the motion below only runs while dragging, released, flinging or stopping
            boolean spinning = true;
            switch (spinState.state) {
                case 1: // dragging
                case 2: // released
                    // Speed is derived from the finger only while dragging or just released; once
                    // flinging it is only decayed below.
                    if (touchState.velocityX != 0 || touchState.velocityY != 0) {
                        // Lever arm: distance from the midpoint of the last two samples to the
                        // pointer tip, the rotation center.
                        float distanceFromCenter = (float) Math.sqrt(
                                (Math.pow((touchState.midPoint.x - wheel.getPointerTip().x), 2) +
                                        Math.pow((touchState.midPoint.y - wheel.getPointerTip().y), 2)));
                        float effectiveVelocity;
                        float signedVelocity;
                        // The larger velocity component decides, and its sign depends on which
                        // side of the center the finger is on, so both give the same turn sense.
                        // Example: a rightward swipe above the center keeps +velocityX, one below
                        // negates it.
                        if (Math.abs(touchState.velocityX) > Math.abs(touchState.velocityY)) {
                            effectiveVelocity = Math.abs(touchState.velocityX);
                            signedVelocity = (touchState.midPoint.y < wheel.getPointerTip().y) ?
                                    touchState.velocityX :
                                    -touchState.velocityX;
                        } else {
                            effectiveVelocity = Math.abs(touchState.velocityY);
                            signedVelocity = (touchState.midPoint.x < wheel.getPointerTip().x) ?
                                    -touchState.velocityY :
                                    touchState.velocityY;
                        }

                        spinState.direction = (signedVelocity < 0) ? -1 : 1;
                        // A direction equal to wayLockRolling becomes 0, which makes the speed
                        // zero and sends the spin to stopping below.
                        if (spinState.direction == wayLockRolling) {
                            spinState.direction = 0;
                        }

                        // Linear speed to degrees per second: atan(v/10 ÷ distance) × 10 radians.
                        // Example: 1000 px/s at 200 px gives atan(0.5) = 0.4636, × 10 = 4.636 rad,
                        // about 265.6 °/s.
                        float effectiveRotationRate = effectiveVelocity / 10;
                        float radiansPerSec = (float) Math.atan(effectiveRotationRate / distanceFromCenter) * 10;
                        spinState.degreeVelocity = spinState.direction * (float) Math.toDegrees(radiansPerSec);
                    }

                    // Positive speed in the chosen direction moves a released wheel into flinging;
                    // onSpinStarted fires on every such frame, dragging frames included.
                    if (spinState.degreeVelocity * spinState.direction > 0) {
                        if (animationListener != null) animationListener.onSpinStarted();
                        if (spinState.state == 2) {
                            spinState.state = 3;
                        }
                    } else {
                        spinState.state = 5;
                    }
                    break;

                case 3: // flinging
                    break;

                // Stopping lasts one frame: it returns to idle and hides a pending toast.
                case 5: // stopping
                    spinState.state = 0;
                    touchState.toast.cancel();
                    spinning = false;
                    break;

                // Idle and fling-ended frames do no physics.
                default:
                    spinning = false;
                    break;
            }

            if (spinning) {
                invalidate();
                // Deceleration is a third of the current speed with a floor of 10 °/s². Example:
                // 265.6 °/s gives −88.5, so a 16 ms frame removes about 1.4 °/s.
                spinState.acceleration = -spinState.direction * spinState.degreeVelocity / 3;
                if (spinState.acceleration > -10) {
                    spinState.acceleration = -10;
                }

                // The first frame after a touch-down measures from the timestamp set there.
                long deltaTime = rotateTime - spinState.lastTime;
                spinState.lastTime = rotateTime;

                // Only a fling decays; the clamp stops the speed at zero instead of reversing it.
                if (spinState.state == 3) {
                    spinState.degreeVelocity += spinState.direction * spinState.acceleration * deltaTime / 1000f;
                    spinState.degreeVelocity = spinState.direction > 0 ?
                            Math.max(0f, spinState.degreeVelocity) :
                            Math.min(0f, spinState.degreeVelocity);
                }
                float moveAngleDegree = spinState.degreeVelocity * deltaTime / 1000f;
                spinState.angleDegree = spinState.angleDegree + moveAngleDegree;
                // Wraps into [0, 360) for steps smaller than one full turn either way.
                spinState.angleDegree = (spinState.angleDegree + 360) % 360;

                // Zero speed ends a fling in state 4, where onDraw shows the pointer and label; in
                // any other state it goes to stopping.
                if (spinState.degreeVelocity == 0) {
                    if (spinState.state == 3) {
                        spinState.state = 4;
                        if (animationListener != null) animationListener.onFlingEnded();
                    } else {
                        spinState.state = 5;
                        if (animationListener != null) animationListener.onSpinStopped();
                    }
                }

                Log.i(DEBUG_TAG, String.format(
                    "deltaTime: %d, curDegreeVelocity: %f, moveAngleDegree: %f, curAngleDegree: %f",
                    deltaTime, spinState.degreeVelocity, moveAngleDegree, spinState.angleDegree));
            }
        }

        // Runs even when interactive is false or focus is lost.
        if (rotateWithView) {
            wheel.updateRotation(spinState.angleDegree);
        }

        if (wheel.hasMultipleWedges()) {
            // Angle shifted back half a wedge, wrapped, divided by the wedge angle and rounded up.
            // Example with eight 45° wedges: angle 10 gives 347.5 / 45 = 7.7, ceil 8; angle 30
            // gives 7.5 / 45, ceil 1.
            int i = (int) Math.ceil(((spinState.angleDegree + 360 - wheel.getWedgeAngle() / 2f) % 360) / wheel.getWedgeAngle());
            // A nonzero model rotation shifts the index by one toward its sign.
            if (wheel.getRotation() > 0) {
                i++;
            } else if (wheel.getRotation() < 0) {
                i--;
            }
            int size = wheel.getWedges().size();
            // Adding size before the modulo wraps −1 to the last index and size to 0; example 8 +
            // 8 → 0.
            i = (i + size) % size;

            // The listener hears only changes, not every frame.
            if (lastWedgeIndex != i) {
                wheel.setSelectedIndex(i);
                if (animationListener != null) {
                    animationListener.onWedgeChanged(wheel.getWedges().get(i).getName());
                }
                lastWedgeIndex = i;
            }
        }
    }

    public boolean isRotateWithView() {
        return rotateWithView;
    }

    public int getWayLockRolling() {
        return wayLockRolling;
    }

    /**
     * Update wheel, pointer
     *
     * @param canvas The {@link android.graphics.Canvas} into which to draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // One frame: creates spin state if needed, initializes the wheel once, steps the physics,
        // then draws wheel, hub, pointer and label, logging both phase times.
        long startTime = System.currentTimeMillis();

        super.onDraw(canvas);

        if (wheel == null) return;

        if (spinState == null) {
            spinState = new SpinState();
        }

        // Needs the real canvas, so it happens on the first draw; radius comes from half the
        // canvas width times scaleFactor.
        if (!wheel.isInitialized()) {
            wheel.initPhysicalValues(canvas, canvas.getWidth()/2f * scaleFactor, rotateWithView);
        }

        updateSpin(System.currentTimeMillis());

        long middleTime = System.currentTimeMillis();

        // Built after initialization because all its sizes come from the model; kept until
        // setWheel or releaseResources drops it.
        if ((interactive || rotateWithView) && bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }

        if (interactive) {
            canvas.save();
            bitmapCache.matrix.reset();
            // Rotates the cached image about its own center, then translates so that center lands
            // on the pointer tip; sizes are halved with integer division.
            bitmapCache.matrix.preRotate(
                spinState.angleDegree,
                bitmapCache.wheelBitmap.getWidth()/2,
                bitmapCache.wheelBitmap.getHeight()/2);
            canvas.translate(
                wheel.getPointerTip().x - bitmapCache.wheelBitmap.getWidth()/2,
                wheel.getPointerTip().y - bitmapCache.wheelBitmap.getHeight()/2);

            canvas.drawBitmap(bitmapCache.wheelBitmap, bitmapCache.matrix, paints.bitmapPaint);
            canvas.restore();
        } else {
            drawSpinningWheel(canvas, spinState.angleDegree, spinState.direction, paints);
        }

        // The hub turns with the model's rotation, not the spin angle, and is centered on the
        // model's center.
        if (isRotateWithView()) {
            canvas.save();
            bitmapCache.matrix.reset();
            bitmapCache.matrix.preRotate(
                    wheel.getRotation(),
                    bitmapCache.hubBitmap.getWidth()/2,
                    bitmapCache.hubBitmap.getHeight()/2);
            canvas.translate(
                    wheel.getCenter().x - bitmapCache.hubBitmap.getWidth()/2,
                    wheel.getCenter().y - bitmapCache.hubBitmap.getHeight()/2);

            canvas.drawBitmap(bitmapCache.hubBitmap, bitmapCache.matrix, paints.bitmapPaint);
            canvas.restore();

            // Pointer and spinning label appear only after a fling has ended.
            if (spinState.state == 4) {
                drawPointer(canvas, paints);

                canvas.save();
                bitmapCache.matrix.reset();
                bitmapCache.matrix.preRotate(
                        spinState.angleDegree,
                        bitmapCache.labelBitmap.getWidth()/2,
                        bitmapCache.labelBitmap.getHeight()/2);
                canvas.translate(
                        wheel.getPointerTip().x - bitmapCache.labelBitmap.getWidth()/2,
                        wheel.getPointerTip().y - bitmapCache.labelBitmap.getHeight()/2);

                canvas.drawBitmap(bitmapCache.labelBitmap, bitmapCache.matrix, paints.bitmapPaint);
                canvas.restore();
            }
        }

        Log.i(DEBUG_TAG, String.format("calculating time: %d, drawing time: %d", middleTime - startTime, System.currentTimeMillis() - middleTime));
    }

    /**
     * Keeps the offered width but not the offered height: two thirds of the screen height in
     * rotateWithView mode, otherwise two thirds of the screen width. Example: a 1080 px wide
     * screen gives 720 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = rotateWithView ? displayMetrics.heightPixels * 2/3 : displayMetrics.widthPixels * 2/3;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Records finger motion for updateSpin and never rotates the wheel itself. Returns false when
     * not interactive, with no or an uninitialized wheel, with a single wedge after showing a
     * dialog, off the ring, or during a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!interactive) {
            return false;
        }

        if (wheel == null || !wheel.isInitialized()) {
            return false;
        }

        if (!wheel.hasMultipleWedges()) {
            showNoDataDialog();
            return false;
        }

        int action = e.getAction();

        final float x = e.getX();
        final float y = e.getY();

        // Distance from the rotation center; only touches between the hub edge and the rim count.
        float distanceFromCenter = (float) Math.sqrt(
            (Math.pow(x - wheel.getPointerTip().x, 2)
                + Math.pow(y - wheel.getPointerTip().y, 2)));

        // a move outside the ring is treated as releasing the wheel
        if (distanceFromCenter > wheel.getRadius() || distanceFromCenter < wheel.getHubRadius()) {
            if (action == MotionEvent.ACTION_MOVE) {
                action = MotionEvent.ACTION_UP;
            } else {
                // Other actions off the ring, an ACTION_DOWN included, are ignored.
                return false;
            }
        }

        // A fling cannot be interrupted; a null spin state means no frame has been drawn yet.
        if (spinState == null || spinState.state == 3) {
            touchState.toast.show();
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_DOWN: {
                // One tracker is reused and cleared between gestures; releaseResources recycles
                // it.
                if (touchState.velocityTracker == null) {
                    touchState.velocityTracker = VelocityTracker.obtain();
                } else {
                    touchState.velocityTracker.clear();
                }
                touchState.velocityTracker.addMovement(e);

                touchState.updatePoints(x, y);
                // Seeds the frame clock so the next updateSpin measures from here.
                spinState.lastTime = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
                // The next updateSpin either starts a fling or stops.
                spinState.state = 2;
                break;

            case MotionEvent.ACTION_CANCEL:
                spinState.state = 5;

                if (touchState.velocityTracker != null) {
                    touchState.velocityTracker.clear();
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_MOVE: {
                postInvalidate();
                // Relies on the tracker from ACTION_DOWN; the 1000 ms unit makes velocities pixels
                // per second.
                touchState.velocityTracker.addMovement(e);
                touchState.velocityTracker.computeCurrentVelocity(1000);
                touchState.velocityX = touchState.velocityTracker.getXVelocity();
                touchState.velocityY = touchState.velocityTracker.getYVelocity();
                touchState.updatePoints(x, y);
                // Each move re-enters dragging, so updateSpin recomputes speed from the newest
                // velocity.
                spinState.state = 1;
                break;
            }
        }
        return true;
    }

    /**
     * Resume the wheel spinning when window focus changed
     *
     * @param hasWindowFocus whether the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        Log.i(DEBUG_TAG, "WheelView onWindowFocusChanged " + hasWindowFocus);

        if (hasWindowFocus && spinState != null) {
            Log.i(DEBUG_TAG, "set lastRotateTime");
            // Keeps the time without focus out of the next deltaTime, which would otherwise
            // advance the angle by the whole pause in one frame.
            spinState.lastTime = System.currentTimeMillis();
        }

        this.hasWindowFocus = hasWindowFocus;
    }

    /**
     * This view reads it only while the wheel is uninitialized, so an initialized wheel keeps its
     * radius.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * -1 or 1 locks that turn sense; 0 locks none.
     */
    public void setWayLockRolling(int wayLockRolling) {
        this.wayLockRolling = wayLockRolling;
    }

    /**
     * Replaces the model; null makes drawing and touch handling do nothing.
     */
    public void setWheel(WheelModel wheel) {
        this.wheel = wheel;
        // Forces the next updateSpin to select and report a wedge.
        lastWedgeIndex = -1;
        if (spinState != null) {
            spinState.reset();
        }
        if (this.wheel != null) {
            if (animationListener != null) {
                // First wedge's name, or empty for a single-wedge wheel.
                String name = this.wheel.hasMultipleWedges() ? this.wheel.getWedges().get(0).getName() : "";
                animationListener.onCenterTextChanged(name);
            }
            if (rotateWithView && !this.wheel.hasMultipleWedges()) {
                showNoDataDialog();
            }
            this.wheel.assignColors(context);
        }
        // The cached bitmaps show the old wheel, so they are dropped and rebuilt on the next
        // onDraw.
        if (bitmapCache != null) {
            bitmapCache.recycleBitmaps();
            bitmapCache = null;
        }
        postInvalidate();
    }

    /**
     * Shows a one-button alert on the view's context and clears the center text through the
     * listener.
     */
    private void showNoDataDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.attention)
                .setMessage(R.string.message_no_data_display)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        if (animationListener != null) {
            animationListener.onCenterTextChanged("");
        }
    }

    public void setWheelAnimationListener(OnWheelAnimationListener listener) {
        this.animationListener = listener;
    }

}
