/*
 * Keeps log rows in one SQLite table and hands them back in the order they were stored. The
 * constructor creates the table when it is absent, so an instance is usable at once. insert writes
 * eight values and gives the caller's object the new row id, getStatisticsList reads every row by
 * ascending _id, and deleteOldest collects ids that deleteAllById removes in one transaction.
 * readEntity reads columns by position, matching ALL_COLUMNS, which both queries use as their
 * projection; StatisticsInfo's dev and os have no column here.
 */
package com.raldavik.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raldavik.statistics.model.StatisticsInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the STATISTICS_INFO table, which buffers log rows until they are uploaded.
 */
public class StatisticsDaoUtil {

	public static final String TABLENAME = "STATISTICS_INFO";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TAG_KEY = "TAG_KEY";
	private static final String COLUMN_TAG_VALUE = "TAG_VALUE";
	private static final String COLUMN_AREA = "AREA";
	private static final String COLUMN_USER = "USER";
	private static final String COLUMN_VER = "VER";
	private static final String COLUMN_NET = "NET";
	private static final String COLUMN_TIME = "TIME";
	private static final String COLUMN_PRIORITY = "PRIORITY";

	/**
	 * readEntity reads positions 0 to 8 in this order, so a column added or moved here must be
	 * added or moved there as well.
	 */
	private static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_TAG_KEY, COLUMN_TAG_VALUE, COLUMN_AREA,
			COLUMN_USER, COLUMN_VER, COLUMN_NET, COLUMN_TIME, COLUMN_PRIORITY };

	private final SQLiteDatabase db;

	/**
	 * Only returned by getSchemaVersion; nothing here compares it with the table's layout.
	 */
	private final int schemaVersion;

	/**
	 * The table is created in db if it is missing. schemaVersion is the version db was opened
	 * with.
	 */
	public StatisticsDaoUtil(SQLiteDatabase db, int schemaVersion) {
		this.db = db;
		this.schemaVersion = schemaVersion;
		// IF NOT EXISTS keeps an existing table and its buffered rows when the database is
		// reopened.
		createTable(db, true);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public StatisticsDaoUtil(Context ctx, SQLiteDatabase db, int schemaVersion) {
		this(db, schemaVersion);
	}

	/**
	 * With ifNotExists false, execSQL throws SQLException if the table is already there. TIME and
	 * PRIORITY are NOT NULL, which insert always satisfies because StatisticsInfo holds them as
	 * primitives that default to 0.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
				"\"" + COLUMN_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"\"" + COLUMN_TAG_KEY + "\" TEXT," +
				"\"" + COLUMN_TAG_VALUE + "\" TEXT," +
				"\"" + COLUMN_AREA + "\" TEXT," +
				"\"" + COLUMN_USER + "\" TEXT," +
				"\"" + COLUMN_VER + "\" TEXT," +
				"\"" + COLUMN_NET + "\" TEXT," +
				"\"" + COLUMN_TIME + "\" INTEGER NOT NULL ," +
				"\"" + COLUMN_PRIORITY + "\" INTEGER NOT NULL );");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
	}

	public int getSchemaVersion() {
		return schemaVersion;
	}

	/**
	 * Stores the row and sets its new id on info.
	 */
	public void insert(StatisticsInfo info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TAG_KEY, info.getTagKey());
		values.put(COLUMN_TAG_VALUE, info.getTagValue());
		values.put(COLUMN_AREA, info.getArea());
		values.put(COLUMN_USER, info.getUser());
		values.put(COLUMN_VER, info.getVer());
		values.put(COLUMN_NET, info.getNet());
		values.put(COLUMN_TIME, info.getTime());
		values.put(COLUMN_PRIORITY, info.getPriority());
		// SQLiteDatabase.insert reports failure by returning -1 instead of throwing; info then
		// keeps its old id, null for a new object.
		long id = db.insert(TABLENAME, null, values);
		if (id != -1) {
			info.setId(id);
		}
	}

	public long getCount() {
		return DatabaseUtils.queryNumEntries(db, TABLENAME);
	}

	/**
	 * Every stored row, oldest first.
	 */
	public List<StatisticsInfo> getStatisticsList() {
		List<StatisticsInfo> list = new ArrayList<StatisticsInfo>();
		// AUTOINCREMENT ids only grow, so ascending _id is insertion order.
		Cursor cursor = db.query(TABLENAME, ALL_COLUMNS, null, null, null, null, COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Null entries are skipped and ids without a row delete nothing. Running the deletes in one
	 * transaction makes them commit together, or not at all if one throws.
	 */
	public void deleteAllById(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Long id : ids) {
				if (id != null) {
					db.delete(TABLENAME, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the count rows that were stored first.
	 */
	public void deleteOldest(int count) {
		List<Long> ids = new ArrayList<Long>();
		// LIMIT count picks the lowest ids: count 50 with 30 rows deletes all 30, count 0 yields
		// no ids so deleteAllById returns early, and a negative count means no limit in SQLite, so
		// every row goes.
		Cursor cursor = db.query(TABLENAME, new String[] { COLUMN_ID }, null, null, null, null, COLUMN_ID + " ASC",
				String.valueOf(count));
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		deleteAllById(ids);
	}

	/**
	 * Expects the cursor on a row of the ALL_COLUMNS projection; a NULL text column comes back as
	 * null.
	 */
	private StatisticsInfo readEntity(Cursor cursor) {
		StatisticsInfo info = new StatisticsInfo();
		info.setId(cursor.getLong(0));
		info.setTagKey(cursor.getString(1));
		info.setTagValue(cursor.getString(2));
		info.setArea(cursor.getString(3));
		info.setUser(cursor.getString(4));
		info.setVer(cursor.getString(5));
		info.setNet(cursor.getString(6));
		info.setTime(cursor.getLong(7));
		info.setPriority(cursor.getInt(8));
		return info;
	}
}
