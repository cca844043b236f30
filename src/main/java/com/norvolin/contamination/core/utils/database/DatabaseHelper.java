/*
 * Opens one encrypted SQLite database holding a settings table, a table of queued requests and a
 * key-value table of responses. getInstance builds a single shared helper together with the key
 * storage that supplies the database password. The data-access classes then pair each openDatabase
 * call with a closeDatabase call. A counter shared by those two methods keeps the connection open
 * while any caller still holds it, so only the first open unlocks the file and only the last close
 * shuts it.
 */
package com.norvolin.contamination.core.utils.database;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    //region Variables
    // Database Version
    protected static final int DATABASE_VERSION = 1;

    // Database Name
    protected static final String DATABASE_NAME = "norvolin.db";

    // Settings table
    public static final String TABLE_SETTINGS = "settings";
    public static final String COLUMN_SETTINGS_OBJECT = "json";
    public static final String COLUMN_SETTINGS_ID = "id";
    public static final String COLUMN_SETTINGS_UPDATED = "updated";

    // Requests table
    public static final String TABLE_REQUESTS = "requests";
    public static final String COLUMN_HEADERS = "headers";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_CLASS_NAME = "classname";
    public static final String COLUMN_BASE_URL = "base_url";
    public static final String COLUMN_ENDPOINT = "endpoint";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SEND_COUNTER = "send_counter";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_UPDATED = "updated";

    // Responses table
    public static final String TABLE_RESPONSES = "responses";
    public static final String COLUMN_RESPONSES_KEY = "key";
    public static final String COLUMN_RESPONSES_VALUE = "value";
    public static final String COLUMN_RESPONSES_UPDATED = "updated";

    private static final String TABLE_REQUESTS_CREATE = "create table " + TABLE_REQUESTS + "(" +
            COLUMN_ID + " TEXT not null, " +
            COLUMN_CLASS_NAME + " TEXT, " +
            COLUMN_HEADERS + " TEXT, " +
            COLUMN_BODY + " TEXT not null, " +
            COLUMN_BASE_URL + " TEXT not null, " +
            COLUMN_ENDPOINT + " TEXT not null, " +
            COLUMN_STATUS + " TEXT, " +
            COLUMN_TYPE + " INTEGER not null, " +
            COLUMN_SEND_COUNTER + " INTEGER DEFAULT 0, " +
            COLUMN_CREATED + " TEXT not null, " +
            COLUMN_UPDATED + " TEXT);";

    private static final String TABLE_SETTINGS_CREATE = "create table " + TABLE_SETTINGS + "(" +
            COLUMN_SETTINGS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            COLUMN_SETTINGS_OBJECT + " TEXT, " +
            COLUMN_SETTINGS_UPDATED + " TEXT not null);";

    private static final String TABLE_RESPONSES_CREATE = "create table " + TABLE_RESPONSES + "(" +
            COLUMN_RESPONSES_KEY + " TEXT not null, " +
            COLUMN_RESPONSES_VALUE + " TEXT, " +
            COLUMN_RESPONSES_UPDATED + " TEXT);";

    /** @noinspection FieldCanBeLocal*/
    private final String TAG = getClass().getSimpleName();
    /**
     * Number of callers currently holding the connection; 0 means the connection is closed.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Connection shared by every holder from the first open to the last close.
     */
    private SQLiteDatabase database;
    /**
     * Static, so every helper reads the one storage object that getInstance creates.
     */
    private static SecureKeyStorage secureKeyStorage;
    /**
     * volatile, so a thread that reads it outside the lock sees a fully built helper.
     */
    private static volatile DatabaseHelper instance = null;
    //endregion

    //region METHODS

    public DatabaseHelper(Context context, String name, int version) {
        // The caller picks the file name and version, but openDatabase still takes its password
        // from the static key storage that getInstance fills.
        super(context, name, null, version);
        // Loads the encrypted database's native libraries, which must happen before any open; both
        // constructors do this.
        SQLiteDatabase.loadLibs(context);
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase.loadLibs(context);
    }

    public static DatabaseHelper getInstance(Context context) {

        // Double-checked locking: the outer test skips the lock once the helper exists, and the
        // inner test stops two threads that both saw null from each building one. Only the first
        // caller's context is used.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // Set before the instance is published, because openDatabase reads it to get
                    // the password and a caller that sees the instance skips the lock.
                    secureKeyStorage = new SecureKeyStorage(context);
                    instance =
                            new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call should match an earlier openDatabase. For example, after two opens the counter
     * goes 2 to 1 and the connection stays open, then 1 to 0 and it is closed.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet, and creates all three tables inside
        // the helper's creation transaction.
        db.execSQL(TABLE_SETTINGS_CREATE);
        db.execSQL(TABLE_REQUESTS_CREATE);
        db.execSQL(TABLE_RESPONSES_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No old versions yet to support
    }

    /**
     * Only the first holder unlocks the file with the stored password; later holders get the same
     * connection. For example, three opens in a row call getWritableDatabase once and leave the
     * counter at 3.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            database = getWritableDatabase(secureKeyStorage.getSecurePassword());
        }
        return database;
    }
    //endregion
}
