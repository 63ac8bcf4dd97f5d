/*
 * Robolectric tests of WheelDatabase against the file MainActivity builds on first start. startApp
 * launches the activity before each test so the starter wheels are present, and the singleton is
 * closed afterwards. The tests cover the count and order of the seeded wheels, insert versus
 * update through saveWheel's id argument, deletes that also drop wedges, and reopening after
 * close. They also cover debug logging under the WheelDatabase tag and queries when the file is
 * missing.
 */
package net.garnovan.android.amazingwheel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garnovan.android.amazingwheel.MainActivity;
import net.garnovan.android.amazingwheel.model.Wedge;
import net.garnovan.android.amazingwheel.model.WheelModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WheelDatabaseTest {

    private MainActivity activity;
    private WheelDatabase database;

    @Before
    public void startApp() {
        // Launching the activity builds the database file and seeds the starter wheels.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database = WheelDatabase.getInstance(activity);
    }

    @After
    public void closeDatabase() {
        // Closing the singleton lets the next getInstance open a fresh instance.
        WheelDatabase.getInstance(activity).close();
    }

    private static WheelModel wheel(String name, String... wedges) {
        List<Wedge> list = new ArrayList<>();
        for (String wedge : wedges) {
            list.add(new Wedge(wedge));
        }
        return new WheelModel(name, list);
    }

    private static List<String> names(List<Wedge> wedges) {
        List<String> names = new ArrayList<>();
        for (Wedge wedge : wedges) {
            names.add(wedge.getName());
        }
        return names;
    }

    @Test
    public void theShippedFileHoldsTheStarterWheels() {
        // The three starter wheels come back in seeding order: Dinner, Yes or no, then Rock paper
        // scissors.
        assertEquals(3, database.getWheelCount());
        ArrayList<WheelModel> wheels = database.getWheels();
        assertEquals("Dinner", wheels.get(0).getName());
        assertEquals(Arrays.asList("Yes", "No"), names(wheels.get(1).getWedges()));
        assertEquals(3, wheels.get(2).getWedges().size());
    }

    @Test
    public void saveWheelInsertsThenUpdatesReplacingTheWedges() {
        // Id -1 inserts, and getCurrentWheelId then returns the new wheel's id.
        assertTrue(database.saveWheel(-1, wheel("Coin", "Heads", "Tails")));
        int id = database.getCurrentWheelId();
        assertTrue(database.wheelExists(id));
        assertEquals(4, database.getWheelCount());
        assertEquals("Coin", database.getWheel(id).getName());

        // An existing id updates in place: the count stays 4, the name changes, and the three new
        // wedges replace the two old ones.
        assertTrue(database.saveWheel(id, wheel("Dice", "1", "2", "3")));
        assertEquals(4, database.getWheelCount());
        WheelModel saved = database.getWheel(id);
        assertEquals("Dice", saved.getName());
        assertEquals(Arrays.asList("1", "2", "3"), names(saved.getWedges()));

        // A reset sets the current id back to -1.
        database.resetCurrentWheelId();
        assertEquals(-1, database.getCurrentWheelId());
    }

    @Test
    public void deleteWheelRemovesTheWheelAndItsWedges() {
        int id = database.getWheels().get(0).getId();
        assertTrue(database.deleteWheel(id));
        assertFalse(database.wheelExists(id));
        assertNull(database.getWheel(id));
        // The wheel's wedges are removed with it.
        assertTrue(database.getWedges(id).isEmpty());
        assertEquals(2, database.getWheelCount());
    }

    @Test
    public void closeLetsANewInstanceOpenTheFileAgain() {
        assertTrue(database.close());
        WheelDatabase reopened = WheelDatabase.getInstance(activity);
        // After close, getInstance returns a new object that reopens the same file with its data
        // intact.
        assertNotSame(database, reopened);
        assertEquals(3, reopened.getWheelCount());
    }

    @Test
    public void loggersWriteToTheAndroidLogUnderTheirTag() {
        database.close();
        // Debug logging must be enabled for the tag before getInstance runs, so its init message
        // is kept.
        ShadowLog.setLoggable("WheelDatabase", Log.DEBUG);
        WheelDatabase.getInstance(activity);
        ShadowLog.LogItem init = ShadowLog.getLogsForTag("WheelDatabase").get(0);
        assertEquals(Log.DEBUG, init.type);
        assertEquals("init", init.msg);
    }

    @Test
    public void withoutTheFileQueriesLogErrorsAndFindNothing() {
        database.close();
        File file = new File(activity.getApplicationInfo().dataDir + "/databases/awl.db");
        // Deleting the file after close leaves no database for the next instance.
        assertTrue(file.delete());
        ShadowLog.clear();

        assertEquals(0, WheelDatabase.getInstance(activity).getWheelCount());
        // Opening does not recreate the file; the query logs an error and reports zero wheels.
        assertFalse(file.exists());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WheelDatabase");
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
    }
}
