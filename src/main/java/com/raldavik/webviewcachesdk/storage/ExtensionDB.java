/*
 * Maps ExtensionInfo objects to rows of the extension table. bindValues writes an entity into an
 * insert or update statement, readKey and readEntity rebuild it from a cursor, and
 * updateKeyAfterInsert copies the new row id back. The bind index for each column is its
 * Properties ordinal plus one. _queryConfig_Extension lists the rows whose configId points at one
 * ConfigInfo, building its query once and reusing it.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.ExtensionInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "extension".
 */
@NotProguard
public class ExtensionDB extends AbstractDao<ExtensionInfo, Long> {

    public static final String TABLENAME = "extension";

    /**
     * Properties of entity ExtensionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Ordinal 0 is the primary key, stored in column _id. readKey and readEntity read it at
         * the cursor offset plus this ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Extension = new Property(1, String.class, "extension", false, "extension");
        public final static Property ValidPeriod = new Property(2, Long.class, "validPeriod", false, "validPeriod");
        public final static Property ConfigId = new Property(3, Long.class, "configId", false, "configId");
    }

    /**
     * Stored separately so that attachEntity can hand the session to each entity it loads.
     */
    private DaoSession daoSession;


    public ExtensionDB(DaoConfig config) {
        super(config);
    }

    public ExtensionDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(ExtensionInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExtensionInfo entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null id or
        // extension is then left unbound and reaches SQLite as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(2, extension);
        }

        stmt.bindLong(3, entity.getValidPeriod());

        stmt.bindLong(4, entity.getConfigId());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }


    /**
     * @inheritdoc
     */
    @Override
    public ExtensionInfo readEntity(Cursor cursor, int offset) {
        ExtensionInfo entity = new ExtensionInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ExtensionInfo entity, int offset) {
        // offset is the first column of this entity in the cursor. The same code therefore reads a
        // plain row at offset 0, or this entity's columns inside a wider joined row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExtension(cursor.getString(offset + 1));
        entity.setValidPeriod(cursor.getLong(offset + 2));
        entity.setConfigId(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(ExtensionInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity. For example, an insert that gets
        // row id 7 leaves getId() returning 7, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ExtensionInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "extension" to-many relationship of ConfigInfo. */
    public List<ExtensionInfo> _queryConfig_Extension(long configId) {
        // The query is built once under the DAO's lock, so two threads cannot both build it.
        // eq(null) leaves a placeholder at parameter index 0 that each call fills in.
        synchronized (this) {
            if (config_ExtensionQuery == null) {
                QueryBuilder<ExtensionInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ConfigId.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                config_ExtensionQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting configId here cannot change
        // the parameter another thread is using.
        Query<ExtensionInfo> query = config_ExtensionQuery.forCurrentThread();
        query.setParameter(0, configId);
        // When the database is closed, callers get null rather than an empty list and must check
        // for it.
        if (db.isOpen()) {
            return query.list();
        } else {
            return null;
        }
    }

    private Query<ExtensionInfo> config_ExtensionQuery;

}
