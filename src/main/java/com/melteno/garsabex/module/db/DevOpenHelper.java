package com.melteno.garsabex.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The app's one open helper for OpenHelper.DatabaseFile. After the schema script, the DAO tables
 * are created if the script did not create them. An upgrade drops all tables and creates them
 * again, so stored values are lost.
 */
public class DevOpenHelper extends OpenHelper {

    private static DevOpenHelper instance;

    /**
     * Process-wide: the first caller's application context and factory are used.
     */
    public static synchronized DevOpenHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
        if (instance == null) {
            instance = new DevOpenHelper(context.getApplicationContext(), factory);
        }
        return instance;
    }

    private DevOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
