/*
 * Sets up the greenDAO store for cached actions. OpenHelper opens the database file and runs
 * createAllTables when the file is new, or dropAllTables and then createAllTables when the stored
 * version is older. A DaoMaster built on the opened database registers ActionDB, and each
 * newSession shares its daoConfigMap.
 */
package com.raldavik.action.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows ActionDB and creates its table.
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Raising this makes OpenHelper.onUpgrade drop the table, so every stored row is lost.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static final String DB_NAME = "raldavik_action.db";

	/**
	 * Columns in the order of ActionDB.Properties.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With ifNotExists false, as onCreate passes it, the statement fails if the table already
		// exists.
		db.execSQL("CREATE TABLE " + constraint + "\"" + ActionDB.TABLENAME + "\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"\"startTime\" INTEGER NOT NULL ," +
				"\"endTime\" INTEGER NOT NULL ," +
				"\"liveTime\" REAL NOT NULL ," +
				"\"workflowName\" TEXT," +
				"\"click\" TEXT," +
				"\"image\" TEXT," +
				"\"targetCity\" TEXT," +
				"\"url\" TEXT," +
				"\"weight\" INTEGER NOT NULL ," +
				"\"deliveryType\" TEXT," +
				"\"preheat\" INTEGER NOT NULL ," +
				"\"resName\" TEXT," +
				"\"contentType\" INTEGER NOT NULL ," +
				"\"workflowId\" INTEGER NOT NULL );");
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + ActionDB.TABLENAME + "\"");
	}

	/**
	 * Opens DB_NAME and creates the action table on first use. An older version drops and recreates
	 * it, since the table only caches server data.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DB_NAME, null, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS keeps the drop from failing when the table is missing.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db, int schemaVersion) {
		super(db, schemaVersion);
		// Registration puts ActionDB's config into daoConfigMap, which every session gets.
		registerDaoClass(ActionDB.class);
	}

	@Override
	public DaoSession newSession() {
		// The default Session scope hands back the same entity object when a session loads a row
		// again.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
