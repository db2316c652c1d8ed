/*
 * Maps CacheResInfo objects to the cache_res table. bindValues sends id, verify, mainUrl, flag and
 * cacheConfigId to statement positions 1 to 5, and readEntity reads them back from cursor offsets
 * 0 to 4. A null id, verify or mainUrl leaves its position unbound, so it is stored as NULL, and a
 * null id gets the SQLite row id written back by updateKeyAfterInsert. One lazily built query
 * lists rows by flag.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.CacheResInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "cache_res".
 */
@NotProguard
public class CacheResDB extends AbstractDao<CacheResInfo, Long> {

    public static final String TABLENAME = "cache_res";

    /**
     * Properties of entity CacheResInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 fix the column order shared by bindValues and readEntity; changing one
         * without the others shifts every later column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Verify = new Property(1, String.class, "verify", false, "verify");
        public final static Property MainUrl = new Property(2, String.class, "mainUrl", false, "mainUrl");
        public final static Property Flag = new Property(3, Long.class, "flag", false, "flag");
        public final static Property CacheConfigId = new Property(4, Long.class, "cacheConfigId", false, "cacheConfigId");
    }

    private DaoSession daoSession;

    private Query<CacheResInfo> cacheConfig_CacheResQuery;

    public CacheResDB(DaoConfig config) {
        super(config);
    }

    public CacheResDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(CacheResInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CacheResInfo entity) {
        // The statement is reused between entities, and clearing it makes a skipped null bind
        // store NULL rather than a stale value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String verify = entity.getVerify();
        if (verify != null) {
            stmt.bindString(2, verify);
        }

        String mainUrl = entity.getMainUrl();
        if (mainUrl != null) {
            stmt.bindString(3, mainUrl);
        }

        // flag and cacheConfigId are always bound with no null check, unlike the string fields.
        stmt.bindLong(4, entity.getFlag());
        stmt.bindLong(5, entity.getCacheConfigId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CacheResInfo readEntity(Cursor cursor, int offset) {
        CacheResInfo entity = new CacheResInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CacheResInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVerify(cursor.getString(offset + 1));
        entity.setMainUrl(cursor.getString(offset + 2));
        entity.setFlag(cursor.getInt(offset + 3));
        entity.setCacheConfigId(cursor.getLong(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CacheResInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CacheResInfo entity) {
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
     * Queries the cache resources with the given flag.
     */
    public List<CacheResInfo> _queryCacheRes_IncludeRes(int flag) {
        // The filter is on flag, not cacheConfigId. eq(null) only reserves the parameter that
        // setParameter fills with flag on each call. The query is built once under the lock and
        // then copied per thread, and it returns rows in ascending _id order, or null when the
        // database is closed.
        synchronized (this) {
            if(cacheConfig_CacheResQuery == null) {
                QueryBuilder<CacheResInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Flag.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                cacheConfig_CacheResQuery = queryBuilder.build();
            }
        }
        Query<CacheResInfo> query = cacheConfig_CacheResQuery.forCurrentThread();
        query.setParameter(0, flag);
        return db.isOpen() ? query.list() : null;
    }
}
