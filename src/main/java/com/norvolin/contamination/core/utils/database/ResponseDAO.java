/*
 * Caches JSON responses in the responses table, one text value per key, read back either as a JSON
 * array or as a JSON object. Reads return null when the key is missing or its text does not parse
 * as the requested kind. The save methods check for both kinds before choosing between insert and
 * update, and stamp each write with the local time. As with the request queue, each public call
 * wraps its work in open and close on the shared helper, and the constructor's open keeps one
 * holder for this object.
 */
package com.norvolin.contamination.core.utils.database;

import static com.norvolin.contamination.core.utils.database.DatabaseHelper.*;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDAO {

    //region Variables
    /** @noinspection FieldCanBeLocal*/
    private final String TAG = getClass().getSimpleName();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private SecureKeyStorage secureKeyStorage;
    private SimpleDateFormat dateFormat;
    /**
     * The queries here use SELECT *, so index 1 in the cursor readers is the value column by the
     * table's order (key, value, updated), not by this array.
     */
    private String[] allColumns =
            {
                    COLUMN_RESPONSES_KEY,
                    COLUMN_RESPONSES_VALUE,
                    COLUMN_RESPONSES_UPDATED
            };
    //endregion

    //region METHODS
    public ResponseDAO(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        secureKeyStorage = new SecureKeyStorage(context);
        // "HH" is the 24-hour clock, so 01:00 and 13:00 are stored apart.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        open();
    }

    /**
     * When nothing matched, the cursor has no current row, so getString throws
     * CursorIndexOutOfBoundsException, which is caught and leads to null.
     */
    private synchronized JSONArray cursorToResponse(Cursor cursor) {
        JSONArray response = null;
        try {
            response = new JSONArray(cursor.getString(1));
        } catch (JSONException | CursorIndexOutOfBoundsException e) {
            // A missing row or unparsable value yields null
        }
        return response;
    }

    /**
     * A stored array such as [1,2] fails to parse as an object and gives null.
     */
    private synchronized JSONObject cursorToResponseMap(Cursor cursor) {
        JSONObject response = null;
        try {
            response = new JSONObject(cursor.getString(1));
        } catch (JSONException | CursorIndexOutOfBoundsException e) {
            // A missing row or unparsable value yields null
        }
        return response;
    }

    /**
     * Uses the current connection without opening or closing it, so the caller must already hold
     * it; saveOrUpdate calls it inside its own open and close.
     */
    private synchronized JSONArray queryResponse(String key) {
        JSONArray response;
        String queryString = "SELECT * FROM " + TABLE_RESPONSES +
                " WHERE " + COLUMN_RESPONSES_KEY + " = ?";
        // When several rows share the key, only the first row returned is read.
        Cursor cursor = database.rawQuery(queryString, new String[]{key});
        cursor.moveToFirst();
        response = cursorToResponse(cursor);
        cursor.close();
        return response;
    }

    /**
     * Checks moveToFirst and skips parsing when no row matched, which gives the same null result.
     */
    private synchronized JSONObject queryResponseMap(String key) {
        JSONObject response = null;
        String queryString = "SELECT * FROM " + TABLE_RESPONSES +
                " WHERE " + COLUMN_RESPONSES_KEY + " = ?";
        Cursor cursor = database.rawQuery(queryString, new String[]{key});
        if (cursor.moveToFirst()) {
            response = cursorToResponseMap(cursor);
        }
        cursor.close();
        return response;
    }

    public synchronized void close() {
        dbHelper.closeDatabase();
    }

    /**
     * Removes every row with this key and returns true if at least one row was removed.
     */
    public synchronized boolean deleteByKey(String key) {
        open();
        String sql = COLUMN_RESPONSES_KEY + " = ?";
        boolean hasBeenDeleted = database.delete(TABLE_RESPONSES, sql, new String[]{key}) > 0;
        close();
        return hasBeenDeleted;
    }

    /**
     * For example, a key stored as {"a":1} returns null here because that value is not an array.
     */
    public synchronized JSONArray getResponseByKey(String key) {
        open();
        JSONArray value;
        String queryString = "SELECT * FROM " + TABLE_RESPONSES +
                " WHERE " + COLUMN_RESPONSES_KEY + " = ?";
        Cursor cursor = database.rawQuery(queryString, new String[]{key});

        cursor.moveToFirst();
        value = cursorToResponse(cursor);

        cursor.close();
        close();
        return value;
    }

    /**
     * Returns null for a missing key, a value that is an array, or text that is not JSON.
     */
    public synchronized JSONObject getResponseMapByKey(String key) {
        open();
        JSONObject value = null;
        String queryString = "SELECT * FROM " + TABLE_RESPONSES +
                " WHERE " + COLUMN_RESPONSES_KEY + " = ?";
        Cursor cursor = database.rawQuery(queryString, new String[]{key});
        if (cursor.moveToFirst()) {
            value = cursorToResponseMap(cursor);
        }
        cursor.close();
        close();
        return value;
    }

    public synchronized void open() throws SQLException {
        database = dbHelper.openDatabase();
    }

    public synchronized void saveOrUpdate(JSONArray jsonArray, String key) throws SQLException {
        open();
        // Only a key holding neither an array nor an object leads to an insert; otherwise the
        // existing row is updated.
        JSONArray response = queryResponse(key);
        // Formatted with the 24-hour pattern set in the constructor, using the device's local time
        // zone.
        String modTime = dateFormat.format(new Date());
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RESPONSES_VALUE, jsonArray.toString());
        cv.put(COLUMN_RESPONSES_UPDATED, modTime);
        // A row whose text parses as neither kind counts as missing here, so a second row with the
        // same key is inserted beside it.
        if (response == null && queryResponseMap(key) == null) {
            cv.put(COLUMN_RESPONSES_KEY, key);
            database.insert(TABLE_RESPONSES, null, cv);
        } else {
            String selection = COLUMN_RESPONSES_KEY + "=?";
            database.update(
                    TABLE_RESPONSES,
                    cv,
                    selection,
                    new String[]{key});
        }
        close();
    }

    /**
     * Works like saveOrUpdate but for a JSON object, and declares no SQLException.
     */
    public synchronized void saveOrUpdateMap(JSONObject jsonObject, String key) {
        open();
        // A row with an array value is updated too; only a key holding neither is inserted.
        JSONObject response = queryResponseMap(key);
        String modTime = dateFormat.format(new Date());
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RESPONSES_VALUE, jsonObject.toString());
        cv.put(COLUMN_RESPONSES_UPDATED, modTime);
        if (response == null && queryResponse(key) == null) {
            cv.put(COLUMN_RESPONSES_KEY, key);
            database.insert(TABLE_RESPONSES, null, cv);
        } else {
            String selection = COLUMN_RESPONSES_KEY + "=?";
            database.update(
                    TABLE_RESPONSES,
                    cv,
                    selection,
                    new String[]{key});
        }
        close();
    }
    //endregion
}
