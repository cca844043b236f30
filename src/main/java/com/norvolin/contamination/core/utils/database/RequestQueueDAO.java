/*
 * Stores, reads, updates and deletes queued network requests in the requests table, turning each
 * row into a RestRequest and back. Every public operation wraps its work in open and close, which
 * go through the shared helper's counter. The constructor's own open adds one holder that lasts
 * until close is called separately, so the connection stays open between operations. All methods
 * are synchronized on the object, so one DAO never runs two operations at the same time.
 */
package com.norvolin.contamination.core.utils.database;

import static com.norvolin.contamination.core.utils.database.DatabaseHelper.*;

import android.content.ContentValues;
import android.content.Context;

import com.norvolin.contamination.core.network.RestRequest;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQueueDAO {

    //region Variables
    /** @noinspection FieldCanBeLocal*/
    private final String TAG = getClass().getSimpleName();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private SecureKeyStorage secureKeyStorage;
    /**
     * This column order sets the indexes that cursorToRequest reads, from 0 for id to 10 for
     * headers, so any reordering must be matched there.
     */
    private String[] allColumns =
            {
                    COLUMN_ID,
                    COLUMN_CLASS_NAME,
                    COLUMN_BODY,
                    COLUMN_BASE_URL,
                    COLUMN_ENDPOINT,
                    COLUMN_STATUS,
                    COLUMN_TYPE,
                    COLUMN_SEND_COUNTER,
                    COLUMN_CREATED,
                    COLUMN_UPDATED,
                    COLUMN_HEADERS
            };
    //endregion

    //region METHODS
    public RequestQueueDAO(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        secureKeyStorage = new SecureKeyStorage(context);
        open();
    }

    /**
     * Fills a RestRequest from the current row by column position. Header text that does not parse
     * as JSON is skipped, and the headers are left unset.
     */
    private synchronized RestRequest cursorToRequest(Cursor cursor) {
        RestRequest request = new RestRequest();
        request.setId(cursor.getString(0));
        request.setClassName(cursor.getString(1));
        request.setBody(cursor.getString(2));
        request.setBaseUrl(cursor.getString(3));
        request.setEndpoint(cursor.getString(4));
        request.setStatus(cursor.getInt(5));
        request.setType(cursor.getInt(6));
        request.setSendCounter(cursor.getInt(7));
        request.setCreated(cursor.getString(8));
        request.setUpdated(cursor.getString(9));
        try {
            request.setHeaders(new JSONObject(cursor.getString(10)));
        } catch (JSONException ignore) {}
        return request;
    }

    public synchronized void close() {
        dbHelper.closeDatabase();
    }

    /**
     * Deletes each request by its id in turn. Ids with no matching row are passed over, and an
     * empty list only opens and closes the connection.
     */
    public synchronized void delete(ArrayList<RestRequest> requests) {
        open();
        for(RestRequest request: requests){
            database.delete(TABLE_REQUESTS, COLUMN_ID + " = ?", new String[]{request.getId()});
        }
        close();
    }

    /**
     * True if at least one row was removed. The schema does not make id unique, so one call can
     * remove several rows.
     */
    public synchronized boolean delete(RestRequest request) {
        open();
        boolean hasBeenDeleted = database.delete(TABLE_REQUESTS, COLUMN_ID + " = ?", new String[]{request.getId()}) > 0;
        close();
        return hasBeenDeleted;
    }

    public synchronized int deleteAllRows() {
        open();
        // The where clause "1" matches every row, and passing it instead of null makes delete
        // return the number of rows removed.
        int deletedRows = database.delete(TABLE_REQUESTS,"1",null);
        close();
        return deletedRows;
    }

    public synchronized boolean deleteById(String id){
        open();
        boolean hasBeenDeleted = database.delete(TABLE_REQUESTS, DatabaseHelper.COLUMN_ID + " = ?", new String[]{id}) > 0;
        close();
        return hasBeenDeleted;
    }

    /**
     * Returns every stored request, in whatever order the database gives, since there is no ORDER
     * BY. An empty table gives an empty list because moveToFirst leaves the cursor already past
     * the end.
     */
    public synchronized List<RestRequest> findAll() throws SQLException{
        open();

        List<RestRequest> array = new ArrayList<>();
        Cursor cursor = database.query(TABLE_REQUESTS, allColumns, null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RestRequest item = cursorToRequest(cursor);
            array.add(item);
            cursor.moveToNext();
        }

        cursor.close();

        close();
        return array;
    }

    /**
     * The limit "1" returns at most one row even when several rows share the id.
     */
    public synchronized RestRequest findById(String id){
        open();
        RestRequest request = null;
        String sql = COLUMN_ID + "=?";

        Cursor cursor = database.query(TABLE_REQUESTS, allColumns, sql, new String[]{id}, null, null, null, "1");

        // Without a matching row the cursor is empty and null is returned.
        if (cursor.moveToFirst())
            request = cursorToRequest(cursor);
        cursor.close();

        close();
        return request;
    }

    public synchronized void open() throws SQLException{
        database = dbHelper.openDatabase();
    }

    /**
     * Inserts a new row without checking for an existing id, so saving the same request twice
     * stores two rows. Headers must not be null because toString is called on them. A null body,
     * base URL, endpoint or created value breaks a NOT NULL column, and then no row is added.
     */
    public synchronized RestRequest saveRequest(RestRequest request) throws SQLException{
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, request.getId());
        values.put(COLUMN_BODY, request.getBody());
        values.put(COLUMN_CLASS_NAME, request.getClassName());
        values.put(COLUMN_BASE_URL, request.getBaseUrl());
        values.put(COLUMN_ENDPOINT, request.getEndpoint());
        values.put(COLUMN_STATUS, request.getStatus());
        values.put(COLUMN_TYPE, request.getType());
        values.put(COLUMN_SEND_COUNTER, request.getSendCounter());
        values.put(COLUMN_CREATED, request.getCreated());
        values.put(COLUMN_UPDATED, request.getUpdated());
        values.put(COLUMN_HEADERS, request.getHeaders().toString());

        database.insert(TABLE_REQUESTS, null, values);

        close();
        return request;
    }

    /**
     * Rewrites only the body, status, type and send counter of rows with this id. Class name,
     * URLs, headers and timestamps keep their stored values, and an unknown id changes nothing.
     */
    public synchronized RestRequest updateRequest(RestRequest request){
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_BODY, request.getBody());
        values.put(COLUMN_STATUS, request.getStatus());
        values.put(COLUMN_TYPE, request.getType());
        values.put(COLUMN_SEND_COUNTER, request.getSendCounter());

        String sql = COLUMN_ID + "=?";
        database.update(TABLE_REQUESTS, values, sql, new String[]{request.getId()});
        close();
        return request;
    }
    //endregion
}
