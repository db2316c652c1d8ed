package com.melteno.garsabex.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per name holding the push ids of this device in table "push": a single row
 * (_id 1) with the mobile, the Getui client id, the Xiaomi reg id and a flag.
 */
public class DBOperation extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static final String TABLE_PUSH = "push";

    private static final Map<String, DBOperation> instances = new HashMap<String, DBOperation>();

    public static synchronized DBOperation getInstance(Context context, String dbName) {
        DBOperation operation = instances.get(dbName);
        if (operation == null) {
            operation = new DBOperation(context.getApplicationContext(), dbName);
            instances.put(dbName, operation);
        }
        return operation;
    }

    private DBOperation(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PUSH + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mobile TEXT,"
                + "getui_cid TEXT,"
                + "xiaomi_id TEXT,"
                + "flag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 on failure (for example a second row with the same _id).
     */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * All rows of the table; the caller closes the cursor.
     */
    public Cursor query(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
