/*
 * Stores one settings JSON document, together with a last-updated timestamp, in the settings table
 * of the encrypted database obtained from DatabaseHelper. Each public query opens the database,
 * runs and closes its cursor, then closes the database again, so no cursor is held between calls.
 * saveOrUpdate reads the row with id 1 to choose between insert and update. get and findAll turn
 * rows into JSONObject through cursorToSettings, which yields null for a missing row or unparsable
 * JSON. Creating a SecureKeyStorage in the constructor also makes sure its key pair and password
 * file exist.
 */
package com.norvolin.android.core.utils.database;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDAO {

	// Database fields
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private final String TAG = SettingsDAO.class.getSimpleName();
	/**
	 * Order matters: cursorToSettings reads index 1, which is json in this projection.
	 */
	private String[] allColumns = { "id", "json", "updated"};
	private SimpleDateFormat dateFormat;
	private SecureKeyStorage secureKeyStorage;

	public SettingsDAO(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		secureKeyStorage = new SecureKeyStorage(context);
		// Timestamps are stored as text: year first, zero-padded fields, 24-hour clock.
		dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		open();
	}

	public synchronized void close() {
		dbHelper.closeDatabase();
	}

	public synchronized boolean delete(String string) {
		return false;
	}

	public synchronized List<JSONObject> findAll() {
		open();
		List<JSONObject> jsonList = new ArrayList<JSONObject>();

		Cursor cursor = database.query("settings",
				allColumns, null, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JSONObject object = cursorToSettings(cursor);
			jsonList.add(object);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		return jsonList;
	}

	public synchronized JSONObject get() {
		open();
		String query = "SELECT * FROM settings WHERE id = ?";

		Cursor cursor = database.rawQuery(query, new String[] { "1" });
		JSONObject jsonObject = null;
		cursor.moveToFirst();

		// On an empty result moveToFirst finds no row, getString throws
		// CursorIndexOutOfBoundsException inside cursorToSettings, and get returns null.
		jsonObject = cursorToSettings(cursor);

		cursor.close();
		close();

		return jsonObject;
	}

	private synchronized JSONObject cursorToSettings(Cursor cursor) {
		JSONObject json = null;
		try {
			json = new JSONObject(cursor.getString(1));
		} catch (JSONException | CursorIndexOutOfBoundsException e) {
			// no stored settings or unreadable JSON: return null
		}

		return json;
	}

	public synchronized void open() throws SQLException {
		database = dbHelper.openDatabase();
	}

	public synchronized void saveOrUpdate(JSONObject json) throws SQLException {
		open();

		// This must follow open, since querySettings reads through the database field that open
		// sets.
		JSONObject existingSettings = querySettings();

		String updatedDateTime = dateFormat.format(new Date());

		ContentValues values = new ContentValues();
		values.put("json", json.toString());
		values.put("updated", updatedDateTime);
		// Null also when the stored JSON cannot be parsed; in that case a new row is inserted
		// instead of updating id 1.
		if (existingSettings == null) {
			database.insert("settings", null, values);
		} else {
			database.update("settings", values, "id=1", null);
		}

		close();
	}

	private synchronized JSONObject querySettings() {
		String query = "SELECT * FROM settings WHERE id = 1";
		SQLiteDatabase db = database;
		Cursor cursor = db.rawQuery(query, null);
		JSONObject jsonObject = null;
		cursor.moveToFirst();

		jsonObject = cursorToSettings(cursor);

		cursor.close();

		return jsonObject;
	}
}
