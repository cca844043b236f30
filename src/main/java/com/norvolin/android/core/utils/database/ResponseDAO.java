/*
 * Caches JSON responses by string key in the responses table, storing either a JSON array or a
 * JSON object as text with the time of the last write. Public methods open the shared database
 * through DatabaseHelper, run their query or write and close it again. The private query helpers
 * assume the database is already open, and they are called only between such a pair. Reads return
 * null when a key has no row or its text does not parse as the requested JSON kind. The
 * constructor's open has no matching close, as in RequestQueueDAO.
 */
package com.norvolin.android.core.utils.database;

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

    // Database fields
    private SQLiteDatabase database;
    private final String TAG = ResponseDAO.class.getSimpleName();

    private String[] allColumns = {
            DatabaseHelper.COLUMN_RESPONSES_KEY,
            DatabaseHelper.COLUMN_RESPONSES_VALUE,
            DatabaseHelper.COLUMN_RESPONSES_UPDATED
    };

    /**
     * Timestamps use year.month.day hour:minute:second in the default locale and time zone. With
     * zero-padded fields they sort as text in time order.
     */
    private SimpleDateFormat dateFormat;
    private DatabaseHelper dbHelper;
    private SecureKeyStorage secureKeyStorage;

    public ResponseDAO(Context context) {

        dbHelper = DatabaseHelper.getInstance(context);
        secureKeyStorage = new SecureKeyStorage(context);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        open();
    }

    /**
     * Parses column 1, the value, as a JSON array. A value that is not an array, or a cursor not
     * positioned on a row, gives null.
     */
    synchronized private JSONArray cursorToResponse(Cursor cursor) {

        JSONArray result = null;
        try {
            result = new JSONArray(cursor.getString(1));
        } catch (JSONException | CursorIndexOutOfBoundsException e) {
            String message = "cursorToResponse() :: " + e.toString();
        }

        return result;
    }

    /**
     * Same as cursorToResponse but for an object, so a key holding an array gives null here.
     */
    synchronized private JSONObject cursorToResponseMap(Cursor cursor) {

        JSONObject result = null;
        try {
            result = new JSONObject(cursor.getString(1));
        } catch (JSONException | CursorIndexOutOfBoundsException e) {
            String message = "cursorToResponseMap() :: " + e.toString();
        }

        return result;
    }

    synchronized private JSONArray queryResponse(String key) {
        // SELECT * relies on the table's column order, which puts value at index 1, where the
        // cursor helpers read.
        String query = "SELECT * FROM " + DatabaseHelper.TABLE_RESPONSES + " WHERE key = ?";
        Cursor cursor = database.rawQuery(query, new String[]{key});

        JSONArray result = null;
        // The result of moveToFirst is not checked. With no row, cursorToResponse catches the
        // out-of-bounds read and returns null.
        cursor.moveToFirst();
        result = cursorToResponse(cursor);

        cursor.close();
        return result;
    }

    synchronized private JSONObject queryResponseMap(String key) {
        String query = "SELECT * FROM " + DatabaseHelper.TABLE_RESPONSES + " WHERE key = ?";
        Cursor cursor = database.rawQuery(query, new String[]{key});

        JSONObject result = null;
        if (cursor.moveToFirst()) {

            result = cursorToResponseMap(cursor);
        }

        cursor.close();
        return result;
    }

    synchronized public void close() {
        dbHelper.closeDatabase();
    }

    /**
     * Removes all rows with the key. Returns true when at least one row was removed.
     */
    synchronized public boolean deleteByKey(String key) {
        String message = "Before deleteByKey, key:" + key;
        open();
        boolean result = database.delete(DatabaseHelper.TABLE_RESPONSES, DatabaseHelper.COLUMN_RESPONSES_KEY + " = ?", new String[]{key}) > 0;

        close();

        return result;
    }

    /**
     * Same lookup as queryResponse, wrapped in its own open and close for callers outside this
     * class.
     */
    synchronized public JSONArray getResponseByKey(String key) {
        open();

        String query = "SELECT * FROM responses WHERE key = ?";
        Cursor cursor = database.rawQuery(query, new String[]{key});

        JSONArray result = null;
        cursor.moveToFirst();
        result = cursorToResponse(cursor);

        if (result != null) {
            String message = "get() :: Found response: " + result.toString();
        }

        // Make sure to close the cursor
        cursor.close();
        close();
        return result;
    }

    /**
     * Object counterpart of getResponseByKey. Here the empty result is checked before reading, so
     * no exception is raised on the way to null.
     */
    synchronized public JSONObject getResponseMapByKey(String key) {
        open();

        String query = "SELECT * FROM responses WHERE key = ?";
        Cursor cursor = database.rawQuery(query, new String[]{key});

        JSONObject result = null;
        if (cursor.moveToFirst()) {
            result = cursorToResponseMap(cursor);
        }

        // Make sure to close the cursor
        cursor.close();
        close();
        return result;
    }


    synchronized public void open() throws SQLException {

        // Each call raises the helper's count. The close at the end of each public method lowers
        // it again.
        database = dbHelper.openDatabase();
    }

    synchronized public void saveOrUpdate(JSONArray response, String key) throws SQLException {
        open();
        // Only a key holding neither an array nor an object leads to an insert. Otherwise the
        // existing row is updated.
        JSONArray prevObject = queryResponse(key);

        String createdDate = dateFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_RESPONSES_VALUE, response.toString());
        values.put(DatabaseHelper.COLUMN_RESPONSES_UPDATED, createdDate);

        // queryResponseMap runs only when the array lookup failed. For example, a key holding
        // {"a":1} is updated here with the new array, so one key can switch from object to array.
        if (prevObject == null && queryResponseMap(key) == null) {
            values.put(DatabaseHelper.COLUMN_RESPONSES_KEY, key);
            // The key is added only for inserts. Updates match on it and leave it unchanged.
            Long insertId = database.insert(DatabaseHelper.TABLE_RESPONSES, null, values);
            String message = "Inserted object with id " + String.valueOf(insertId);
        } else {
            // Updates every row with the key if several exist, and all of them get the same value
            // and timestamp.
            int nrRows = database.update(DatabaseHelper.TABLE_RESPONSES, values, DatabaseHelper.COLUMN_RESPONSES_KEY + "=?", new String[]{key});
            String message = "Updated " + String.valueOf(nrRows) + " rows";
        }

        close();
    }

    /**
     * Mirror of saveOrUpdate for JSON objects. Writing {} to a key that holds [1] updates that row
     * and replaces the array.
     */
    synchronized public void saveOrUpdateMap(JSONObject response, String key) {
        open();
        // Existence here is judged by whether the stored value parses as a JSON object or array.
        JSONObject prevObject = queryResponseMap(key);

        String createdDate = dateFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_RESPONSES_VALUE, response.toString());
        values.put(DatabaseHelper.COLUMN_RESPONSES_UPDATED, createdDate);

        if (prevObject == null && queryResponse(key) == null) {
            values.put(DatabaseHelper.COLUMN_RESPONSES_KEY, key);
            Long insertId = database.insert(DatabaseHelper.TABLE_RESPONSES, null, values);
            String message = "Inserted object with id " + String.valueOf(insertId);
        } else {
            int nrRows = database.update(DatabaseHelper.TABLE_RESPONSES, values, DatabaseHelper.COLUMN_RESPONSES_KEY + "=?", new String[]{key});
            String message = "Updated " + String.valueOf(nrRows) + " rows";
        }

        close();
    }
}
