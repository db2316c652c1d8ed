/*
 * Wires greenDAO to the one bridging table: registers BridgingDao, builds and drops its table, and
 * hands out sessions that share this database and the config map filled in the constructor.
 */
package com.melteno.garsabex.module.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows BridgingDao and creates its table "bridging".
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Columns in the order of BridgingDao.Properties: _id, key, value.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The optional clause lets a second create on an existing table pass instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + BridgingDao.TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"key\" TEXT," +
                "\"value\" TEXT);");
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BridgingDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        // Fills daoConfigMap, which both newSession variants pass on.
        registerDaoClass(BridgingDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session-scoped identity cache.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
