/*
 * Stores queued REST requests in the requests table and rebuilds them as RestRequest objects. Each
 * public operation opens the shared database through DatabaseHelper, runs its query or write, then
 * closes, so the helper's open count rises and falls around every call. The constructor opens once
 * without a matching close, so the database stays held until close is called on the DAO. All
 * methods synchronize on the DAO, so one instance runs its calls one at a time, while separate
 * instances coordinate only through the helper.
 */
package com.norvolin.android.core.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.norvolin.android.core.network.RestRequest;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQueueDAO {

    // Database fields
    private SQLiteDatabase database;
    private final String TAG = RequestQueueDAO.class.getSimpleName();

    private SecureKeyStorage secureKeyStorage;

    private DatabaseHelper dbHelper;
    /**
     * This order fixes the indexes cursorToRequest reads. Headers sit last at index 10, although
     * they come third in the table.
     */
    private String[] allColumns = {
            DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_CLASS_NAME,
            DatabaseHelper.COLUMN_BODY,
            DatabaseHelper.COLUMN_BASE_URL,
            DatabaseHelper.COLUMN_ENDPOINT,
            DatabaseHelper.COLUMN_STATUS,
            DatabaseHelper.COLUMN_TYPE,
            DatabaseHelper.COLUMN_SEND_COUNTER,
            DatabaseHelper.COLUMN_CREATED,
            DatabaseHelper.COLUMN_UPDATED,
            DatabaseHelper.COLUMN_HEADERS
    };

    public RequestQueueDAO(Context context) {

        dbHelper = DatabaseHelper.getInstance(context);
        secureKeyStorage = new SecureKeyStorage(context);
        open();
    }

    /**
     * Maps one row by position. It needs a cursor queried with allColumns and positioned on a row.
     */
    synchronized private RestRequest cursorToRequest(Cursor cursor) {
        RestRequest restRequest = new RestRequest();
        restRequest.setId(cursor.getString(0));
        restRequest.setClassName(cursor.getString(1));
        restRequest.setBody(cursor.getString(2));
        restRequest.setBaseUrl(cursor.getString(3));
        restRequest.setEndpoint(cursor.getString(4));
        // The status column is declared TEXT but read as an int. SQLite converts numeric text, and
        // non-numeric text reads as 0.
        restRequest.setStatus(cursor.getInt(5));
        restRequest.setType(cursor.getInt(6));
        restRequest.setSendCounter(cursor.getInt(7));
        restRequest.setCreated(cursor.getString(8));
        restRequest.setUpdated(cursor.getString(9));
        try {
            restRequest.setHeaders(new JSONObject(cursor.getString(10)));
        } catch (JSONException e) {
            // Unparseable headers are left unset.
        }
        return restRequest;
    }

    synchronized public void close() {
        dbHelper.closeDatabase();
    }

    /**
     * Deletes every row carrying the request's id, since ids are not unique. Returns true when at
     * least one row was removed.
     */
    synchronized public boolean delete(RestRequest request) {
        open();

        boolean result = database.delete(DatabaseHelper.TABLE_REQUESTS, DatabaseHelper.COLUMN_ID + " = ?", new String[]{request.getId()}) > 0;

        close();

        return result;
    }

    synchronized public int deleteAllRows() {
        open();
        // The where clause "1" is true for every row, so all rows are removed and their number is
        // returned.
        int size = database.delete(DatabaseHelper.TABLE_REQUESTS, "1", null);
        close();
        return size;
    }

    synchronized public boolean deleteById(String id) {
        open();
        boolean result = database.delete(DatabaseHelper.TABLE_REQUESTS, DatabaseHelper.COLUMN_ID + " = ?", new String[]{id}) > 0;
        close();

        return result;
    }

    /**
     * Returns every stored request in the order the query yields them. An empty table gives an
     * empty list.
     */
    synchronized public List<RestRequest> findAll() throws SQLException {

        open();
        List<RestRequest> requests = new ArrayList<RestRequest>();

        Cursor cursor = database.query(DatabaseHelper.TABLE_REQUESTS,
                allColumns, null, null, null, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RestRequest request = cursorToRequest(cursor);
            requests.add(request);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return requests;
    }

    synchronized public RestRequest findById(String id) {
        open();
        // The limit "1" returns at most one row, even when several rows share the id.
        Cursor cursor = database.query(DatabaseHelper.TABLE_REQUESTS,
                allColumns, "id=?", new String[]{id},
                null, null, null, "1");

        RestRequest request = null;
        // Without a matching row the cursor is empty and null is returned.
        if (cursor.moveToFirst())
            request = cursorToRequest(cursor);
        cursor.close();
        close();
        return request;
    }

    synchronized public void open() throws SQLException {
        // Each call adds one to the helper's open count. Every public method pairs it with close.
        database = dbHelper.openDatabase();
    }

    synchronized public RestRequest saveRequest(RestRequest request) throws SQLException {
        open();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, request.getId());
        values.put(DatabaseHelper.COLUMN_BODY, request.getBody());
        values.put(DatabaseHelper.COLUMN_CLASS_NAME, request.getClassName());
        values.put(DatabaseHelper.COLUMN_BASE_URL, request.getBaseUrl());
        values.put(DatabaseHelper.COLUMN_ENDPOINT, request.getEndpoint());
        values.put(DatabaseHelper.COLUMN_STATUS, request.getStatus());
        values.put(DatabaseHelper.COLUMN_TYPE, request.getType());
        values.put(DatabaseHelper.COLUMN_SEND_COUNTER, request.getSendCounter());
        values.put(DatabaseHelper.COLUMN_CREATED, request.getCreated());
        values.put(DatabaseHelper.COLUMN_UPDATED, request.getUpdated());
        // getHeaders must be non-null here, or toString throws before the insert.
        values.put(DatabaseHelper.COLUMN_HEADERS, request.getHeaders().toString());

        // A plain insert: saving an id that is already stored adds a second row instead of
        // replacing the first.
        database.insert(DatabaseHelper.TABLE_REQUESTS, null, values);

        close();
        return request;
    }


    /**
     * Only body, status, type and send counter change. Headers, URLs and timestamps keep their
     * stored values, and every row with the id is updated.
     */
    synchronized public RestRequest updateRequest(RestRequest request) {
        open();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_BODY, request.getBody());
        values.put(DatabaseHelper.COLUMN_STATUS, request.getStatus());
        values.put(DatabaseHelper.COLUMN_TYPE, request.getType());
        values.put(DatabaseHelper.COLUMN_SEND_COUNTER, request.getSendCounter());

        database.update(DatabaseHelper.TABLE_REQUESTS, values, "id=?", new String[]{request.getId()});
        close();
        return request;


    }

    /**
     * Removes each listed request by id within one open and close pair. The number of rows removed
     * is not reported.
     */
    synchronized public void delete(ArrayList<RestRequest> requests) {
        open();

        for (RestRequest request : requests
                ) {
            database.delete(DatabaseHelper.TABLE_REQUESTS, DatabaseHelper.COLUMN_ID + " = ?", new String[]{request.getId()});
        }

        close();
    }
}
