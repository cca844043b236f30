/*
 * Creates and opens the encrypted SQLCipher database with three tables: settings, queued requests
 * and cached responses. One shared helper comes from getInstance. The DAOs reach the database only
 * through openDatabase and closeDatabase, which count callers so the file opens on the first open
 * and closes when the last holder closes. The passphrase comes from a SecureKeyStorage created
 * together with the singleton. Every open must be paired with exactly one close, or the handle
 * stays open or is closed under another holder.
 */
package com.norvolin.android.core.utils.database;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    private final String TAG = DatabaseHelper.class.getSimpleName();

    // - SETTINGS TABLE
    public static final String TABLE_SETTINGS = "settings";
    public static final String COLUMN_SETTINGS_ID = "id";
    public static final String COLUMN_SETTINGS_OBJECT = "json";
    public static final String COLUMN_SETTINGS_UPDATED = "updated";

    protected static final String DATABASE_NAME = "norvolin.db";
    protected static final int DATABASE_VERSION = 1;

    /**
     * Settings rows get an autoincrement integer id. The updated column is required text.
     */
    private static final String TABLE_SETTINGS_CREATE = "create table "
            + TABLE_SETTINGS + "(" + COLUMN_SETTINGS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            COLUMN_SETTINGS_OBJECT + " TEXT, " +
            COLUMN_SETTINGS_UPDATED + " TEXT not null);";

    // - REQUESTS TABLE
    public static final String TABLE_REQUESTS = "requests";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SEND_COUNTER = "send_counter";
    public static final String COLUMN_CLASS_NAME = "classname";
    public static final String COLUMN_HEADERS = "headers";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_BASE_URL = "base_url";
    public static final String COLUMN_ENDPOINT = "endpoint";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_UPDATED = "updated";

    /**
     * id has no primary key or unique constraint, so inserting the same id twice stores two rows.
     * send_counter starts at 0 when no value is given.
     */
    private static final String TABLE_REQUESTS_CREATE = "create table "
            + TABLE_REQUESTS + "("
            + COLUMN_ID + " TEXT not null, "
            + COLUMN_CLASS_NAME + " TEXT, "
            + COLUMN_HEADERS + " TEXT, "
            + COLUMN_BODY + " TEXT not null, "
            + COLUMN_BASE_URL + " TEXT not null, "
            + COLUMN_ENDPOINT + " TEXT not null, "
            + COLUMN_STATUS + " TEXT, "
            + COLUMN_TYPE + " INTEGER not null, "
            + COLUMN_SEND_COUNTER + " INTEGER DEFAULT 0, "
            + COLUMN_CREATED + " TEXT not null, "
            + COLUMN_UPDATED + " TEXT);";


    // - RESPONSES TABLE
    public static final String TABLE_RESPONSES = "responses";
    public static final String COLUMN_RESPONSES_KEY = "key";
    public static final String COLUMN_RESPONSES_VALUE = "value";
    public static final String COLUMN_RESPONSES_UPDATED = "updated";

    /**
     * Keys are not unique here either. ResponseDAO updates the existing row instead of inserting
     * when the stored value for a key parses as JSON.
     */
    private static final String TABLE_RESPONSES_CREATE = "create table "
            + TABLE_RESPONSES + "("
            + COLUMN_RESPONSES_KEY + " TEXT not null, "
            + COLUMN_RESPONSES_VALUE + " TEXT, "
            + COLUMN_RESPONSES_UPDATED + " TEXT);";


    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed helper.
     */
    private static volatile DatabaseHelper instance;

    private static SecureKeyStorage secureKeyStorage;

    private SQLiteDatabase database;

    /**
     * Number of callers currently holding the database. It only changes inside the synchronized
     * open and close methods.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The native SQLCipher libraries must be loaded before any database can be opened.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Builds a helper with a different file name or schema version, outside the singleton.
     */
    public DatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);

        SQLiteDatabase.loadLibs(context);
    }


    // SINGLETON ACCESS, CREATED LAZILY WITH DOUBLE-CHECKED LOCKING.

    public static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (DatabaseHelper.class) {

                if (instance == null) {
                    // secureKeyStorage is set only here, before the instance is published, because
                    // a caller that sees the instance skips the lock. openDatabase therefore needs
                    // a helper that was obtained through getInstance.
                    secureKeyStorage = new SecureKeyStorage(context);
                    instance = new DatabaseHelper(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once, when the file has no schema yet, and creates all three tables.
        database.execSQL(TABLE_SETTINGS_CREATE);
        database.execSQL(TABLE_REQUESTS_CREATE);
        database.execSQL(TABLE_RESPONSES_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //CALL THIS METHOD FOR DATABASE ACCESS
    synchronized public SQLiteDatabase openDatabase() {

        // Only the step from 0 to 1 opens the file. For example, three DAOs opening in turn all
        // get the same handle, and the counter reads 3.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            database = this.getWritableDatabase(secureKeyStorage.getSecurePassword());
        }

        return database;
    }

    //CLOSE DATABASE ACCESS
    synchronized public void closeDatabase() {
        // With the counter at 3, the first two closes only decrement. The third reaches 0 and
        // closes the shared handle.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }
}
