/*
 * Stores wheels and their wedges in an existing SQLite file in the app's data directory, through
 * one process-wide instance. Wheels live in a wheel table keyed by id, and wedges live in a wedge
 * table linked by wheel_id. Writes that touch both tables run in one transaction, and reads build
 * WheelModel objects by querying the wedges of each wheel. Query failures are logged and turned
 * into empty results, false or null rather than thrown. The id of the last successfully saved
 * wheel is kept in memory until it is reset.
 */
package net.garnovan.android.amazingwheel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.garnovan.android.amazingwheel.logging.LogUtil;
import net.garnovan.android.amazingwheel.model.Wedge;
import net.garnovan.android.amazingwheel.model.WheelModel;

import org.slf4j.Logger;

public class WheelDatabase {
    private static final String TAG = WheelDatabase.class.getSimpleName();
    /**
     * Created lazily by getInstance and cleared by close, so the next getInstance opens the file
     * again.
     */
    private static WheelDatabase instance = null;

    private SQLiteDatabase database = null;
    private int currentWheelId = -1;
    private Logger logger = LogUtil.getLogger(TAG);

    private WheelDatabase(Context context) {
        logger.debug("init");
        String path = context.getApplicationInfo().dataDir + "/databases/awl.db";
        try {
            // Flags 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already
            // exist. If opening fails, the error is only logged and database stays null.
            database = SQLiteDatabase.openDatabase(path, null, 0);
        } catch (Exception ex) {
            logger.debug("Error", ex);
        }
    }

    public synchronized static WheelDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WheelDatabase(context);
        }
        return instance;
    }

    /**
     * Returns true after a clean close and clears the singleton either way. The finally block
     * retries close only when the first close threw on a handle that is still set.
     */
    public boolean close() {
        try {
            database.close();
            database = null;
            instance = null;
            logger.debug("Database closed");
            return true;
        } catch (Exception ex) {
            logger.error("Error", ex);
        } finally {
            if (database != null) {
                try {database.close(); } catch (Exception ignored) {}
            }
        }
        instance = null;
        return false;
    }

    public boolean deleteWheel(int wheelId) {
        // Both deletes share one transaction. endTransaction commits only if
        // setTransactionSuccessful was reached, so a failure in either delete rolls back both.
        database.beginTransaction();
        boolean success = true;
        try {
            database.delete("wheel",
                    String.format("%s = ?", "id"),
                    new String[]{String.valueOf(wheelId)});

            database.delete("wedge",
                    String.format("%s = ?", "wheel_id"),
                    new String[]{String.valueOf(wheelId)});

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            logger.error("Error", ex);
            success = false;
        } finally {
            database.endTransaction();
        }

        return success;
    }

    public boolean saveWheel(int wheelId, WheelModel wheel) {
        ContentValues values = new ContentValues();
        values.put("name", wheel.getName());

        database.beginTransaction();
        try {
            // An id not in the table takes the insert branch and is replaced by the new row id.
            // For example, saving with id 42 when no wheel 42 exists might insert row 7; the
            // wedges are then stored under wheel_id 7, and currentWheelId becomes 7.
            if (wheelExists(wheelId)) {
                // update wheel
                database.update("wheel", values,
                        String.format("%s = ?", "id"), new String[]{String.valueOf(wheelId)});


            } else {
                wheelId = (int) database.insert("wheel", null, values);
            }

            // delete old wedges
            database.delete("wedge", String.format("%s = ?", "wheel_id"),
                    new String[]{String.valueOf(wheelId)});

            // insert new wedges
            for (Wedge wedge : wheel.getWedges()) {
                // Wedges are replaced wholesale and only their names are written, so ids held in
                // the model are not stored.
                ContentValues temp = new ContentValues();
                temp.put("wheel_id", wheelId);
                temp.put("name", wedge.getName());
                database.insert("wedge", null, temp);
            }

            database.setTransactionSuccessful();
            // last saved wheel
            this.currentWheelId = wheelId;
            return true;
        } catch (Exception ex) {
            logger.error("Error", ex);
            return false;
        } finally {
            database.endTransaction();
        }
    }

    public ArrayList<WheelModel> getWheels() {
        String query = String.format("SELECT * FROM %s", "wheel");
        ArrayList<WheelModel> wheels = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // Runs one more query per wheel to load its wedges while this cursor is still
                    // open.
                    ArrayList<Wedge> temp = getWedges(id);

                    WheelModel wheel = new WheelModel(id, name, temp);
                    wheels.add(wheel);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
        }
        return wheels;
    }

    public boolean wheelExists(int wheelId) {
        String query = String.format("SELECT * FROM %s WHERE %s = %s",
                "wheel", "id", String.valueOf(wheelId));
        Cursor cursor;
        boolean exist;
        try {
            cursor = database.rawQuery(query, null);
            // Any row with the id counts as existing; a failed query reports false.
            exist = (cursor.getCount() > 0);
        } catch (Exception ex) {
            logger.error("Error: ", ex);
            return false;
        }
        try {
            // close cursor
            cursor.close();
        } catch (Exception ex) {
            logger.error("Error: ", ex);
        }
        // return result
        return exist;
    }

    /**
     * Counts the rows of an unfiltered query and returns 0 if the query fails.
     */
    public int getWheelCount() {
        String query = String.format("SELECT * FROM %s", "wheel");
        int count = 0;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
        }
        return count;
    }

    public WheelModel getWheel(int wheelId) {
        String query = String.format("SELECT * FROM %s WHERE %s = %s",
                "wheel", "id", String.valueOf(wheelId));
        try {
            Cursor cursor = database.rawQuery(query, null);
            // Returns null both when no wheel has the id and when the query fails.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
                // The wheel cursor is closed before the wedge query runs.
                ArrayList<Wedge> wedges = getWedges(wheelId);
                return new WheelModel(wheelId, name, wedges);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
        }
        return null;
    }

    public int getCurrentWheelId() {
        return currentWheelId;
    }


    public ArrayList<Wedge> getWedges(int wheelId) {
        ArrayList<Wedge> wedges = new ArrayList<>();
        String query = String.format("SELECT * FROM %s WHERE %s = %s", "wedge",
                "wheel_id", String.valueOf(wheelId));
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    wedges.add(new Wedge(id, name));

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
        }
        return wedges;
    }


    /**
     * -1 is the same value held before any save, so getCurrentWheelId cannot tell a reset from
     * never having saved.
     */
    public void resetCurrentWheelId() {
        currentWheelId = -1;
    }
}
