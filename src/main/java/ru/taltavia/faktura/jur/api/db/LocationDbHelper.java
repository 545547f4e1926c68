/*
 * Manages the SQLite file "locations.db", which has a banks table and an objects table whose
 * column names come from the ObjectFields and BankFields enums. getInstance must run before
 * openDatabase, because openDatabase calls getWritableDatabase on the static mInstance.
 * openDatabase and closeDatabase share one SQLiteDatabase through a counter. The file is opened on
 * the first open and closed when the last matching close brings the counter back to zero. The
 * static helpers check whether a bank row exists and test a type filter for office-only searches.
 */
package ru.taltavia.faktura.jur.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ru.taltavia.faktura.utils.CoreApp;

public class LocationDbHelper extends SQLiteOpenHelper {
    /**
     * Resolved when the class loads, so CoreApp's context must already exist by then; it is the
     * absolute path of the same file the constructor names.
     */
    public static final String DB_PATH = CoreApp.getAppContext().getDatabasePath("locations.db")
            .getAbsolutePath();
    public static final String LOG_TAG = LocationDbHelper.class.getName();
    /**
     * Enum constants concatenate as their names, so the columns are bank_bic (primary key),
     * bank_name and is_main.
     */
    public static final String CREATE_BANKS_STRING = "create table banks (" + BankFields.bank_bic
            + " char[10] primary key ," + BankFields.bank_name + " char[150], " + BankFields.is_main
            + " smallint);";
    /**
     * Each point is keyed by _id; it holds both head_bic and bank_bic, with coordinates stored as
     * doubles.
     */
    public static final String CREATE_OBJECT_STRING = "create table objects (" + ObjectFields._id
            + " char[20] primary key, " + ObjectFields.head_bic + " char[10], " + ObjectFields.bank_bic
            + " char[10], " + ObjectFields.type + " char[2], " + ObjectFields.services + " char[8], "
            + ObjectFields.currencies + " char[16], " + ObjectFields.name + " char[150], "
            + ObjectFields.latitude + " double, " + ObjectFields.longitude + " double, "
            + ObjectFields.address + " char[150], " + ObjectFields.work_time + " char[2000]);";
    /**
     * Comma-separated list of nine columns for a SELECT, leaving out head_bic and bank_bic.
     */
    public static final String SELECT_OBJECT_STRING = ObjectFields._id + ", " + ObjectFields.type + ", "
            + ObjectFields.services + ", " + ObjectFields.currencies + ", " + ObjectFields.name + ", "
            + ObjectFields.latitude + ", " + ObjectFields.longitude + ", " + ObjectFields.address + ", "
            + ObjectFields.work_time;
    public static LocationDbHelper mInstance = null;
    // счётчик открытых подключений
    public int mOpenCounter;
    public SQLiteDatabase mDatabase;

    public LocationDbHelper() {
        // Schema version 20; SQLiteOpenHelper calls onCreate when the file has no tables yet.
        super(CoreApp.getAppContext(), "locations.db", null, 20);
    }

    // возвращает единственный экземпляр класса
    public static synchronized LocationDbHelper getInstance() {
        // The check runs under the class lock, so concurrent first calls still create only one
        // helper.
        if (mInstance == null) {
            mInstance = new LocationDbHelper();
        }
        return mInstance;
    }

    /**
     * Returns true when no banks row has bank_bic equal to headBic; the value is bound as a query
     * argument rather than spliced into the SQL.
     */
    public static boolean notContainsBank(SQLiteDatabase writableDataBase, String headBic) {
        boolean isMissing = false;
        Cursor bankExists = writableDataBase.rawQuery("SELECT count(*) FROM banks where " + BankFields.bank_bic
                + " = ? LIMIT 1", new String[]{String.valueOf(headBic)});
        // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // count.
        bankExists.moveToFirst();

        int count = bankExists.getInt(0);
        // A count of 0 gives true and a count of 1 gives false; LIMIT 1 does not cap count(*)
        // because the aggregate is a single row.
        if (count <= 0) {
            isMissing = true;
        }

        bankExists.close();
        return isMissing;
    }

    @Override

    public void onCreate(SQLiteDatabase db) {
        // создание таблиц
        db.execSQL(CREATE_BANKS_STRING);
        db.execSQL(CREATE_OBJECT_STRING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // открываем подключение
    public synchronized SQLiteDatabase openDatabase() {
        // The counter goes from 0 to 1 only on the first open. Later calls return the already-open
        // mDatabase without reopening it.
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
            mDatabase = mInstance.getWritableDatabase();
            // Write-ahead logging lets reads run alongside a write on the shared connection.
            mDatabase.enableWriteAheadLogging();
        }
        return mDatabase;
    }

    // закрываем подключение
    public synchronized void closeDatabase() {
        // Each openDatabase needs one closeDatabase. For example, after two opens and one close
        // the counter is 1 and the database stays open.
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    /**
     * Constant names are used verbatim as column names of the objects table, so renaming one
     * changes the schema.
     */
    public enum ObjectFields {
        _id,
        head_bic,
        bank_bic,
        type,
        services,
        currencies,
        name,
        latitude,
        longitude,
        address,
        work_time
    }

    /**
     * Column names of the banks table, used the same way as ObjectFields.
     */
    public enum BankFields {
        bank_bic,
        bank_name,
        is_main
    }


    public enum Actions {
        CREATED, UPDATED, DELETED
    }

    public static int requestId;

    /**
     * Days the stored points count as current: ObjectsLocationUpdate.checkNeedRequest loads them
     * again once they are older than a day.
     */
    public static final int DAYS_TO_STORE = 1;

    /**
     * True when the filter types hold offices only, with no ATM ("A"), partner ATM ("P") or
     * terminal ("T").
     */
    public static boolean onlyOfficesInSearch(List<String> types) {
        // For example, ["O", "A"] returns false on reaching "A", and an empty list returns true.
        for (String type : types) {
            if ("A".equals(type) || "P".equals(type) || "T".equals(type)) {
                return false;
            }
        }
        return true;
    }
}
