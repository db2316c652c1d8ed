/*
 * Maps CacheConfigInfo objects to rows of the cache_config table for greenDAO. bindValues writes
 * the id, resBase and configId into statement positions 1 to 3, and readEntity reads the same
 * three columns back from offset, offset+1 and offset+2, in the order of the Properties ordinals.
 * An insert with a null id leaves position 1 unbound, SQLite assigns the row id, and
 * updateKeyAfterInsert copies it onto the entity. The two query methods build their Query once
 * under a lock and then give each thread its own copy.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.CacheConfigInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "cache_config".
 */
@NotProguard
public class CacheConfigDB extends AbstractDao<CacheConfigInfo, Long> {

    public static final String TABLENAME = "cache_config";

    /**
     * Properties of entity CacheConfigInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order used by bindValues and readEntity. The id
         * column is the primary key and is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResBase = new Property(1, String.class, "resBase", false, "resBase");
        public final static Property ConfigId = new Property(2, Long.class, "configId", false, "configId");
    }

    private DaoSession daoSession;

    private Query<CacheConfigInfo> config_CacheConfigQuery;

    private Query<CacheConfigInfo> allCacheConfigQuery;

    public CacheConfigDB(DaoConfig config) {
        super(config);
    }

    public CacheConfigDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(CacheConfigInfo entity) {
        // Gives each loaded or inserted entity this DAO's session, so the entity can reach the
        // other DAOs through it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CacheConfigInfo entity) {
        // The statement is reused between entities. A null field skips its bind, so without this
        // clear it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String resBase = entity.getResBase();
        if (resBase != null) {
            stmt.bindString(2, resBase);
        }

        stmt.bindLong(3, entity.getConfigId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CacheConfigInfo readEntity(Cursor cursor, int offset) {
        CacheConfigInfo entity = new CacheConfigInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CacheConfigInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResBase(cursor.getString(offset + 1));
        entity.setConfigId(cursor.getLong(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CacheConfigInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CacheConfigInfo entity) {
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

    /**
     * Queries the cache configs belonging to the given config id.
     */
    public List<CacheConfigInfo> _queryConfig_CacheConfig(long configId) {
        // The built Query is cached in a field, and the lock keeps two threads from building it at
        // once. eq(null) only reserves the parameter slot, which setParameter fills with configId
        // on each call. Rows come back in ascending _id order, and a closed database yields null
        // rather than an empty list.
        synchronized (this) {
            if(config_CacheConfigQuery == null) {
                QueryBuilder<CacheConfigInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ConfigId.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                config_CacheConfigQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to this thread, so setting the parameter does not
        // race with other threads using the same query.
        Query<CacheConfigInfo> query = config_CacheConfigQuery.forCurrentThread();
        query.setParameter(0, configId);
        return db.isOpen() ? query.list() : null;
    }

    /**
     * Queries all cache configs.
     */
    public List<CacheConfigInfo> _queryConfig_CacheConfig() {
        // Same pattern with no filter: every row in ascending _id order, or null if the database
        // is closed.
        synchronized (this) {
            if(allCacheConfigQuery == null) {
                QueryBuilder<CacheConfigInfo> queryBuilder = queryBuilder();
                queryBuilder.orderRaw("T.'_id' ASC");
                allCacheConfigQuery = queryBuilder.build();
            }
        }
        Query<CacheConfigInfo> query = allCacheConfigQuery.forCurrentThread();
        return !db.isOpen() ? null : query.list();
    }
}
