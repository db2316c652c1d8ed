/*
 * Maps UrlConfigInfo key and value pairs to rows of the url_config table, each linked to a
 * ConfigInfo through configId. Writes and reads follow the column order in Properties, and inserts
 * copy the new row id back into the entity. Three queries each build once under the DAO's lock and
 * then run on a per-thread copy: rows for one configId, all rows, and the first row for a given
 * key. Each query returns null when the database is closed.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.UrlConfigInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "url_config".
 */
@NotProguard
public class UrlConfigDB extends AbstractDao<UrlConfigInfo, Long> {

    public static final String TABLENAME = "url_config";

    /**
     * Properties of entity UrlConfigInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        /**
         * Ordinal 2 is bind index 3 and cursor column offset + 2.
         */
        public final static Property value = new Property(2, String.class, "value", false, "value");
        public final static Property ConfigId = new Property(3, Long.class, "configId", false, "configId");
    }

    /**
     * Held so that attachEntity can give each loaded entity a reference to the session.
     */
    private DaoSession daoSession;


    public UrlConfigDB(DaoConfig config) {
        super(config);
    }

    public UrlConfigDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(UrlConfigInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UrlConfigInfo entity) {
        // Bindings are cleared because the statement is reused. A null id, key or value is then
        // left unbound, so it reaches SQLite as NULL instead of an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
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
    public UrlConfigInfo readEntity(Cursor cursor, int offset) {
        UrlConfigInfo entity = new UrlConfigInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UrlConfigInfo entity, int offset) {
        // Columns are read at offset plus ordinal, so a row joined after other tables' columns
        // still lines up. key and value may come back null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
        entity.setConfigId(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(UrlConfigInfo entity, long rowId) {
        // The assigned row id becomes both the entity's id and the key the base DAO returns, for
        // example 12 after an insert that was given row id 12.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(UrlConfigInfo entity) {
        if(entity != null) {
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
    
    /** Internal query to resolve the "url_config" to-many relationship of ConfigInfo. */
    public List<UrlConfigInfo> _queryConfig_UrlConfig(long configId) {
       // eq(null) reserves parameter index 0 for configId. The built query is kept and reused by
       // later calls.
       synchronized (this) {
            if (config_UrlConfigQuery == null) {
                QueryBuilder<UrlConfigInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ConfigId.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                config_UrlConfigQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps this configId from leaking into a concurrent call on another
        // thread.
        Query<UrlConfigInfo> query = config_UrlConfigQuery.forCurrentThread();
        query.setParameter(0, configId);
        if (db.isOpen()) {
            return query.list();
        } else {
            return null;
        }
    }

    /** Returns all rows ordered by id. */
    public List<UrlConfigInfo> _queryConfig_UrlConfig() {
        // Unlike the overload above, this query has no condition and no parameters, so it lists
        // every url_config row regardless of configId.
        synchronized (this) {
            if (config_UrlConfigAllQuery == null) {
                QueryBuilder<UrlConfigInfo> queryBuilder = queryBuilder();
                queryBuilder.orderRaw("T.'_id' ASC");
                config_UrlConfigAllQuery = queryBuilder.build();
            }
        }
        Query<UrlConfigInfo> query = config_UrlConfigAllQuery.forCurrentThread();
        // Returns null on a closed database, so callers must handle null as well as an empty list.
        if (db.isOpen()) {
            return query.list();
        } else {
            return null;
        }
    }

    private Query<UrlConfigInfo> config_UrlConfigQuery;

    private Query<UrlConfigInfo> config_UrlConfigAllQuery;

    /**
     * Looks up by the key column. If several rows share a key, the one with the lowest _id wins
     * because of the ascending order. Returns null when no row matches or the database is closed.
     */
    public UrlConfigInfo _queryConfig_UrlConfigBykey(String key) {
        synchronized (this) {
            if (config_UrlConfigByKeyQuery == null) {
                QueryBuilder<UrlConfigInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Key.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                config_UrlConfigByKeyQuery = queryBuilder.build();
            }
        }
        Query<UrlConfigInfo> query = config_UrlConfigByKeyQuery.forCurrentThread();
        query.setParameter(0, key);
        if (db.isOpen()) {
            List<UrlConfigInfo> list =  query.list();
            // An empty result becomes null rather than an exception from get(0).
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        } else {
            return null;
        }
    }

    private Query<UrlConfigInfo> config_UrlConfigByKeyQuery;

}
