/*
 * Hosts the app's screens in one activity, with a menu list whose rows swap SpinFragment,
 * WheelManagerFragment or WedgeManagerFragment into R.id.container through FragmentReplacer.
 * onCreate builds the database file first, then the menu, and shows the spin screen only on a
 * fresh start. The current wheel is shared through the Pref.WheelId preference. createDatabase
 * seeds it with the first starter wheel, the Use action in onMenuItemClick rewrites it, and
 * getCurrentWheel reads it with a fallback for every screen.
 */
package net.garnovan.android.amazingwheel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import net.garnovan.android.amazingwheel.adapters.WedgeListAdapter;
import net.garnovan.android.amazingwheel.adapters.WheelManagerAdapter;
import net.garnovan.android.amazingwheel.database.WheelDatabase;
import net.garnovan.android.amazingwheel.fragments.SpinFragment;
import net.garnovan.android.amazingwheel.fragments.WedgeManagerFragment;
import net.garnovan.android.amazingwheel.fragments.WheelManagerFragment;
import net.garnovan.android.amazingwheel.logging.FragmentReplacer;
import net.garnovan.android.amazingwheel.model.Wedge;
import net.garnovan.android.amazingwheel.model.WedgeData;
import net.garnovan.android.amazingwheel.model.WheelModel;
import net.garnovan.common.utils.PrefUtils;

public class MainActivity extends AppCompatActivity implements WheelManagerAdapter.WheelMenuCallback {

    /** Menu row ids, which are also their icons. */
    public static final int MENU_SPIN = android.R.drawable.ic_menu_rotate;
    public static final int MENU_WHEELS = android.R.drawable.ic_menu_agenda;
    public static final int MENU_WEDGES = android.R.drawable.ic_menu_edit;

    /** Name first, then the wedges. */
    private static final String[][] STARTER_WHEELS = {
            {"Dinner", "Pizza", "Sushi", "Pasta", "Salad", "Tacos"},
            {"Yes or no", "Yes", "No"},
            {"Rock paper scissors", "Rock", "Paper", "Scissors"}};

    /**
     * Held as a field so the click listener can turn a clicked position back into its row id.
     */
    private WedgeListAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the file and the starter wheels exist before any screen queries
        // WheelDatabase.
        createDatabase();
        setContentView(R.layout.activity_main);

        // The blank WedgeData at position 1 separates the spin row from the two manager rows, and
        // the adapter reports it as not enabled. The list is copied into an ArrayList because
        // Arrays.asList is fixed-size and removeItem drops rows.
        menuAdapter = new WedgeListAdapter(this, R.layout.item_menu, new ArrayList<>(Arrays.asList(
                new WedgeData(MENU_SPIN, getString(R.string.menu_spin)),
                new WedgeData(),
                new WedgeData(MENU_WHEELS, getString(R.string.menu_wheels)),
                new WedgeData(MENU_WEDGES, getString(R.string.menu_wedges)))));
        ListView menu = (ListView) findViewById(R.id.menu_list);
        menu.setAdapter(menuAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = menuAdapter.getItem(position).getId();
                // Row ids are the icon constants, so anything that is neither MENU_WHEELS nor
                // MENU_WEDGES, here MENU_SPIN, opens the spin screen.
                Fragment screen = row == MENU_WHEELS ? new WheelManagerFragment()
                        : row == MENU_WEDGES ? new WedgeManagerFragment() : new SpinFragment();
                // This form records a back-stack entry named after the fragment class, so Back
                // returns to the screen shown before.
                FragmentReplacer.replaceFragment(getSupportFragmentManager(), R.id.container, screen);
            }
        });

        // After recreation the fragment manager restores the shown screen itself, so adding one
        // here would stack a second copy. The -1, false form leaves the back stack empty.
        if (savedInstanceState == null) {
            FragmentReplacer.replaceFragment(getSupportFragmentManager(), R.id.container,
                    new SpinFragment(), -1, false);
        }
    }

    /**
     * WheelDatabase opens databases/awl.db without creating it, so the first start builds it from
     * the shipped schema, saves the starter wheels and makes the first one current.
     */
    private void createDatabase() {
        File file = new File(getApplicationInfo().dataDir + "/databases/awl.db");
        // Later starts keep whatever the user has saved, so the starter wheels are seeded only
        // once.
        if (file.exists()) return;
        // The databases directory may not exist before the first open.
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The schema is split at every ';', so no statement may hold one inside a literal.
        // Trimming and skipping empty pieces drops the whitespace after the last statement.
        Scanner schema = new Scanner(getResources().openRawResource(R.raw.awl_schema), "UTF-8")
                .useDelimiter(";");
        while (schema.hasNext()) {
            String statement = schema.next().trim();
            if (!statement.isEmpty()) {
                database.execSQL(statement);
            }
        }
        schema.close();
        // The raw handle is closed before WheelDatabase opens the same file.
        database.close();

        WheelDatabase wheels = WheelDatabase.getInstance(this);
        for (String[] starter : STARTER_WHEELS) {
            ArrayList<Wedge> wedges = new ArrayList<>();
            for (int i = 1; i < starter.length; i++) {
                wedges.add(new Wedge(starter[i]));
            }
            // Id -1 makes saveWheel insert a new wheel rather than update one.
            wheels.saveWheel(-1, new WheelModel(starter[0], wedges));
        }
        // Index 0 is the first starter wheel, Dinner, so the spin screen first shows Pizza.
        PrefUtils.putInt(this, "Pref.WheelId", wheels.getWheels().get(0).getId());
    }

    /**
     * The wheel whose id is stored under Pref.WheelId, else the first saved wheel, else null.
     */
    public static WheelModel getCurrentWheel(Context context) {
        WheelDatabase database = WheelDatabase.getInstance(context);
        // -1 stands for no stored choice. getWheel returns null for an id with no wheel, such as a
        // deleted one.
        WheelModel wheel = database.getWheel(PrefUtils.getInt(context, "Pref.WheelId", -1));
        // Returns null only when the database holds no wheels at all.
        if (wheel == null && database.getWheelCount() > 0) {
            wheel = database.getWheels().get(0);
        }
        return wheel;
    }

    @Override
    public void onMenuItemClick(int index, WheelModel wheel, MenuItem item) {
        // Only the Use item is handled here; any other item is ignored.
        if (item.getItemId() != R.id.action_use) return;
        PrefUtils.putInt(this, "Pref.WheelId", wheel.getId());
        // This lookup works only while WheelManagerFragment's list is on screen, which is where
        // the card menus live.
        WheelManagerAdapter adapter =
                (WheelManagerAdapter) ((RecyclerView) findViewById(R.id.wheel_list)).getAdapter();
        // Reloading and redrawing every card moves the highlight and the hidden Use item to the
        // new current wheel.
        adapter.setWheels(WheelDatabase.getInstance(this).getWheels());
        adapter.notifyDataSetChanged();
    }
}
