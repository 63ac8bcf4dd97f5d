/*
 * Robolectric tests drive MainActivity end to end: launching it from the launcher intent, clicking
 * menu rows, feeding synthetic touches to the WheelView and checking the database-backed screens
 * against the seeded starter wheels. The touch helpers share state. dragAcrossTheRing sets
 * wheelView, canvas, ringPoint and down, and touch offsets every event from ringPoint and down, so
 * touch needs a prior drag. After each action the main looper is idled, so posted fragment
 * transactions and adapter changes have run before the assertions. closeDatabase closes the
 * WheelDatabase singleton after every test.
 */
package net.garnovan.android.amazingwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.garnovan.android.amazingwheel.adapters.WedgeListAdapter;
import net.garnovan.android.amazingwheel.database.WheelDatabase;
import net.garnovan.android.amazingwheel.fragments.SpinFragment;
import net.garnovan.android.amazingwheel.fragments.WedgeManagerFragment;
import net.garnovan.android.amazingwheel.model.Wedge;
import net.garnovan.android.amazingwheel.model.WheelModel;
import net.garnovan.android.amazingwheel.view.WheelView;
import net.garnovan.common.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @After
    public void closeDatabase() {
        // Closing the singleton after each test lets the next getInstance open a new instance.
        WheelDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** Starts MainActivity as the launcher intent does. */
    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry points at MainActivity before starting it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are measured and laid out.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as committed fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenu(int position) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The row's view, its position and an id are passed as performItemClick expects; the id is
        // just the position.
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    private Fragment shownScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String wedgeText() {
        return ((TextView) activity.findViewById(R.id.wedge_text)).getText().toString();
    }

    @Test
    public void startsOnTheSpinScreenWithTheFirstStarterWheel() {
        launch();
        assertTrue(shownScreen() instanceof SpinFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Pizza", wedgeText());
        WheelView view = (WheelView) activity.findViewById(R.id.wheel_view);
        // The view has been measured and laid out, with no state bits in its measured width.
        assertEquals(view.getWidth(), view.getMeasuredWidthAndState());
    }

    private WheelView wheelView;
    private Canvas canvas;
    private PointF ringPoint;
    private long down;

    private boolean touch(long time, int action, float dx) {
        // Every event shares the down time of the current drag, happens time ms after it, and sits
        // dx px to the right of ringPoint at the same height.
        MotionEvent event = MotionEvent.obtain(down, down + time, action, ringPoint.x + dx, ringPoint.y, 0);
        boolean handled = wheelView.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** Draws the first frame, then drags by step px per 20 ms across the top of the ring. */
    private void dragAcrossTheRing(float step) {
        wheelView = (WheelView) activity.findViewById(R.id.wheel_view);
        canvas = new Canvas(Bitmap.createBitmap(
                wheelView.getWidth(), wheelView.getHeight(), Bitmap.Config.ARGB_8888));
        wheelView.draw(canvas);
        // The same geometry as the view's wheel: half the width, scaled by 1.3 on a phone.
        WheelModel probe = MainActivity.getCurrentWheel(activity);
        probe.initPhysicalValues(canvas, canvas.getWidth() / 2f * 1.3f, true);
        PointF tip = probe.getPointerTip();
        // ringPoint lies straight above the pointer tip by the mean of the outer and hub radii.
        ringPoint = new PointF(tip.x, tip.y - (probe.getRadius() + probe.getHubRadius()) / 2f);
        down = SystemClock.uptimeMillis();

        assertTrue(touch(0, MotionEvent.ACTION_DOWN, 0));
        // With step 5 the moves land at 20, 40 and 60 ms, at 5, 10 and 15 px to the right. The
        // release at 80 ms stays at 15 px.
        for (int i = 1; i <= 3; i++) {
            touch(20 * i, MotionEvent.ACTION_MOVE, step * i);
        }
        touch(80, MotionEvent.ACTION_UP, step * 3);
        wheelView.draw(canvas);
    }

    @Test
    public void dragAndReleaseSpinsTheWheelUntilFrictionStopsIt() throws InterruptedException {
        // Rightwards above the centre is the allowed, clockwise direction.
        launch();
        dragAcrossTheRing(5);

        // A new down while the wheel turns is refused and shows the can't-spin toast.
        assertFalse(touch(100, MotionEvent.ACTION_DOWN, 0));
        assertEquals(activity.getString(R.string.message_cant_spin), ShadowToast.getTextOfLatestToast());

        Set<String> shown = new HashSet<>();
        // The 30 s deadline fails the test if friction never stops the wheel.
        long deadline = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            wheelView.draw(canvas);
            shown.add(wedgeText());
            assertTrue("still spinning", System.currentTimeMillis() < deadline);
        } while (!touch(200, MotionEvent.ACTION_DOWN, 0));
        // More than one distinct label shows that wedges moved past the pointer.
        assertTrue(shown.toString(), shown.size() > 1);
    }

    @Test
    public void theLockedDirectionDoesNotSpin() {
        // Leftwards above the centre is direction -1.
        launch();
        dragAcrossTheRing(-5);
        wheelView.draw(canvas);

        // A down accepted right after the drag means no spin started, and the label still shows
        // the first wedge.
        assertTrue(touch(100, MotionEvent.ACTION_DOWN, 0));
        assertEquals("Pizza", wedgeText());
    }

    @Test
    public void aWheelWithNoListenerStillSpins() {
        launch();
        ((WheelView) activity.findViewById(R.id.wheel_view)).setWheelAnimationListener(null);
        // The drag runs with the listener removed, and the refused down afterwards shows that a
        // spin still started.
        dragAcrossTheRing(5);
        assertFalse(touch(100, MotionEvent.ACTION_DOWN, 0));
    }

    @Test
    public void releasingAgainAfterANewTouchRecyclesOnlyTheNewTracker() {
        launch();
        dragAcrossTheRing(-5);
        wheelView.draw(canvas);
        // Release after the drag, touch again and release again; the test passes if neither
        // release throws.
        wheelView.releaseResources();
        assertTrue(touch(100, MotionEvent.ACTION_DOWN, 0));
        wheelView.releaseResources();
    }

    @Test
    public void aWheelThatTurnsWithTheViewDrawsItsHubWhenNotInteractive() {
        launch();
        // A standalone view, never attached or laid out, built with rotateWithView set through an
        // attribute set.
        WheelView view = new WheelView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotateWithView, "true").build());
        WheelModel wheel = MainActivity.getCurrentWheel(activity);
        view.setWheel(wheel);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Drawing straight onto a 400 x 400 bitmap must paint the hub black at the wheel's centre.
        assertEquals(Color.BLACK, bitmap.getPixel((int) wheel.getCenter().x, (int) wheel.getCenter().y));
    }

    @Test
    public void aWheelWithOneWedgeShowsTheNoDataDialog() {
        launch();
        WheelDatabase database = WheelDatabase.getInstance(activity);
        database.saveWheel(-1, new WheelModel("Solo", new ArrayList<>(Arrays.asList(new Wedge("Only")))));
        // getCurrentWheelId returns the id of the wheel just inserted, which then becomes the
        // current one.
        PrefUtils.putInt(activity, "Pref.WheelId", database.getCurrentWheelId());
        // Opening the spin screen with a one-wedge wheel must show the no-data dialog and leave
        // the label empty.
        clickMenu(0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_no_data_display), shadowOf(dialog).getMessage());
        assertEquals("", wedgeText());
    }

    @Test
    public void menuRowsOpenTheirScreensAndBackReturns() {
        launch();
        // Row 3 is the wedges row, since the rows run spin, blank, wheels, wedges.
        clickMenu(3);
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(shownScreen() instanceof WedgeManagerFragment);
        assertEquals(shownScreen(), fragments.findFragmentByTag(WedgeManagerFragment.class.getName()));
        assertEquals(WedgeManagerFragment.class.getName(), fragments.getBackStackEntryAt(0).getName());

        // Back pops the single entry, and the spin screen returns with an empty back stack.
        activity.onBackPressed();
        idle();
        assertTrue(shownScreen() instanceof SpinFragment);
        assertEquals(0, fragments.getBackStackEntryCount());

        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The blank row 1 is not enabled, while the real rows are.
        assertFalse(menu.getAdapter().isEnabled(1));
        assertTrue(menu.getAdapter().isEnabled(2));
    }

    @Test
    public void removeItemOffTheMainThreadDropsTheRowWhenTheLooperRuns() throws InterruptedException {
        launch();
        final WedgeListAdapter adapter =
                (WedgeListAdapter) ((ListView) activity.findViewById(R.id.menu_list)).getAdapter();
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // removeItem is called from a worker thread here.
                adapter.removeItem(activity, MainActivity.MENU_WHEELS);
            }
        });
        worker.start();
        worker.join();
        // After join the adapter is unchanged and no observer has fired, so the removal waits for
        // the main looper.
        assertEquals(0, changes[0]);
        assertEquals(4, adapter.getCount());

        idle();
        assertEquals(1, changes[0]);
        // Running the looper removes the wheels row in one change: 4 rows become 3, and the wedges
        // row moves from position 3 to 2.
        assertEquals(3, adapter.getCount());
        assertEquals(MainActivity.MENU_WEDGES, adapter.getItem(2).getId());
    }

    private RecyclerView.ViewHolder card(int position) {
        return ((RecyclerView) activity.findViewById(R.id.wheel_list)).findViewHolderForAdapterPosition(position);
    }

    private static boolean useVisible(RecyclerView.ViewHolder card) {
        Toolbar toolbar = (Toolbar) card.itemView.findViewById(R.id.wheel_manager_item_toolbar);
        return toolbar.getMenu().findItem(R.id.action_use).isVisible();
    }

    /**
     * A tall screen keeps every card laid out, so findViewHolderForAdapterPosition finds each one.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void useOnAnotherWheelMakesItTheCurrentOne() {
        launch();
        ArrayList<WheelModel> wheels = WheelDatabase.getInstance(activity).getWheels();
        clickMenu(2);
        // The current wheel's card has a background and hides Use, while the other cards have no
        // background and show Use.
        assertNotNull(card(0).itemView.getBackground());
        assertFalse(useVisible(card(0)));
        assertNull(card(1).itemView.getBackground());
        assertTrue(useVisible(card(1)));

        Toolbar toolbar = (Toolbar) card(1).itemView.findViewById(R.id.wheel_manager_item_toolbar);
        // Triggers Use on the second wheel's card, which reaches MainActivity.onMenuItemClick.
        toolbar.getMenu().performIdentifierAction(R.id.action_use, 0);
        idle();
        assertEquals(wheels.get(1).getId(), PrefUtils.getInt(activity, "Pref.WheelId", -1));
        assertNull(card(0).itemView.getBackground());
        assertTrue(useVisible(card(0)));
        assertNotNull(card(1).itemView.getBackground());
        assertFalse(useVisible(card(1)));

        clickMenu(0);
        // The spin screen now shows Yes, the first wedge of the second starter wheel.
        assertEquals("Yes", wedgeText());
    }

    /**
     * The tall screen keeps all five wedge rows laid out, so getChildAt reaches each of them.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void selectAllFollowsTheWedgeSelection() {
        launch();
        clickMenu(3);
        CheckBox selectAll = (CheckBox) activity.findViewById(R.id.select_all);
        ListView wedges = (ListView) activity.findViewById(R.id.wedge_list);
        // Dinner has five wedges, and all five rows are laid out.
        assertEquals(5, wedges.getChildCount());

        rowBox(wedges, 0).performClick();
        // One of five selected is not all, so the box stays unchecked.
        assertFalse(selectAll.isChecked());
        for (int i = 1; i < 5; i++) {
            rowBox(wedges, i).performClick();
        }
        assertTrue(selectAll.isChecked());

        // Clicking the box while all are selected unchecks it and clears every row, and clicking
        // again selects them all.
        selectAll.performClick();
        assertFalse(selectAll.isChecked());
        for (int i = 0; i < 5; i++) {
            assertFalse(rowBox(wedges, i).isChecked());
        }
        selectAll.performClick();
        assertTrue(selectAll.isChecked());
        for (int i = 0; i < 5; i++) {
            assertTrue(rowBox(wedges, i).isChecked());
        }
    }

    private static CheckBox rowBox(ListView wedges, int position) {
        // The row checkbox, found inside each visible row view.
        return (CheckBox) wedges.getChildAt(position).findViewById(R.id.adapter_wedge_manager_checkbox);
    }
}
