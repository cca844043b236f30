package com.norvolin.contamination.core.utils.database;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a single settings row with id 1 as JSON text and a timestamp in the encrypted database.
 */
public class SettingsDAO {

    /**
     * Class handling the database connection
     */

    private final String TAG = getClass().getSimpleName();

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private SecureKeyStorage secureKeyStorage;
    private SimpleDateFormat dateFormat;

    private String[] allColumns = {
            "id",
            "json",
            "updated"
    };


    public SettingsDAO(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        // Creating SecureKeyStorage here makes sure the key pair and password file exist before
        // the database is used.
        this.secureKeyStorage = new SecureKeyStorage(context);
        // "HH" is the 24-hour field, so 09:00 and 21:00 are written apart.
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // The constructor opens the database and leaves it open; get and saveOrUpdate open and
        // close it again themselves.
        open();
    }


    /**
     * Build settings from cursor
     * @param cursor Cursor to read data from
     * @return JSONObject parsed from the json column or null
     */
    private synchronized JSONObject cursorToSettings(Cursor cursor) {
        JSONObject settings = null;
        try {
            // Column 1 is "json" according to allColumns; an empty result throws
            // CursorIndexOutOfBoundsException and this method returns null.
            settings = new JSONObject(cursor.getString(1));
        } catch (JSONException e) {
        } catch (CursorIndexOutOfBoundsException e) {
        }
        return settings;
    }


    /**
     * Fetches the settings
     * @return JSONObject containing settings or null
     */
    private synchronized JSONObject querySettings() {
        // Callers must already have opened the database; saveOrUpdate does this before calling.
        Cursor cursor = database.rawQuery("SELECT * FROM settings WHERE id = 1" , null);
        cursor.moveToFirst();
        JSONObject settings = cursorToSettings(cursor);
        cursor.close();
        return settings;
    }

    /**
     * Close connection after operations are finished
     */
    public synchronized void close() {
        dbHelper.closeDatabase();
    }


    /**
     * Retrieves the settings from the Database
     * @return JSONObject containing settings or null if none could be found.
     */
    public synchronized JSONObject get() {
        open();
        Cursor cursor = database.rawQuery("SELECT * FROM settings WHERE id = ?" , new String[] { "1" });
        cursor.moveToFirst();
        JSONObject settings = cursorToSettings(cursor);
        cursor.close();
        // Each get opens and then closes the database, so the returned JSON does not depend on the
        // connection staying open.
        close();
        return settings;
    }


    /**
     * Open database connection for reading and writing operations
     * @throws SQLException if database could not be opened
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.openDatabase();
    }

    /**
     * Creates an entry with the current time as timestamp and the passed settings JSON.
     *
     * @param settings The settings JSON from which can be retrieved later on.
     */
    public synchronized void saveOrUpdate(JSONObject settings) throws SQLException {
        open();
        JSONObject oldSettings = querySettings();
        Date date = new Date();
        String dateString = dateFormat.format(date);
        ContentValues values = new ContentValues();
        values.put("json", settings.toString());
        values.put("updated", dateString);

        // Insert when no row with id 1 can be read; this also happens when the stored JSON cannot
        // be parsed, in which case an insert is tried even though the row exists.
        if (oldSettings == null) {
            // save setting
            database.insert("settings", null, values);
        } else {
            // update setting
            database.update("settings", values, "id=1", null);
        }
        close();
    }
}
