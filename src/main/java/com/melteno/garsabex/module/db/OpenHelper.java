/*
 * Creates the app's SQLite database by running a SQL script bundled in the assets. The constructor
 * fixes the file name and schema version and keeps the context. onCreate later needs that context
 * so that executeSchema can open "schema/schema.sql" from the assets and run it one statement at a
 * time. Subclasses supply the rest of the SQLiteOpenHelper behaviour.
 */
package com.melteno.garsabex.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 数据库Open Helper，创建数据库时执行schema脚本建表
 */
public abstract class OpenHelper extends SQLiteOpenHelper {

    /**
     * 数据库文件名
     */
    public static final String DatabaseFile = "shandiangouone.db";

    /**
     * 数据库版本号
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * creat table 脚本文件路径
     */
    public static final String DBSchemaPath = "schema";


    /**
     * application context
     */
    private Context ctx = null;

    public OpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DatabaseFile, factory, SCHEMA_VERSION);
        // Kept only so that executeSchema can reach the asset manager when the database is first
        // created.
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
        // 执行sql语句创建table
        executeSchema(db, "schema.sql");
    }

    /**
     * Appends each line to a buffer with no separator. Once a trimmed line ends with ';', the
     * buffer runs with every ';' removed and is then cleared. Example: "CREATE TABLE t (" then "id
     * INTEGER);" runs "CREATE TABLE t (id INTEGER)". Text after the last ';' is never run.
     */
    protected void executeSchema(SQLiteDatabase db, String schemaSourceFilename) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(DBSchemaPath + "/" + schemaSourceFilename)));
            String line;
            String buffer = "";
            while ((line = in.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
