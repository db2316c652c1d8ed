/*
 * Maps IncludeResInfo objects to rows of the includes_res table, each row holding one string and
 * the id of the CacheResInfo it belongs to. Writes go through bindValues, reads through readKey
 * and readEntity at a cursor offset, and inserts report the new row id back into the entity.
 * _queryCacheRes_IncludeRes returns every row linked to one cacheResId, ordered by _id, using a
 * lazily built shared query.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.IncludeResInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "includes_res".
 */
@NotProguard
public class IncludeResDB extends AbstractDao<IncludeResInfo, Long> {

    public static final String TABLENAME = "includes_res";

    /**
     * Properties of entity IncludeResInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IncludeRes = new Property(1, String.class, "includeRes", false, "includeRes");
        /**
         * Ordinal 2 holds the owning CacheResInfo id. It is bind index 3 in bindValues and cursor
         * column offset + 2 in readEntity.
         */
        public final static Property CacheResId = new Property(2, Long.class, "cacheResId", false, "cacheResId");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;


    public IncludeResDB(DaoConfig config) {
        super(config);
    }

    public IncludeResDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(IncludeResInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, IncludeResInfo entity) {
        // Clearing first stops a value bound for a previous entity from leaking into this row when
        // includeRes or id is null, since those indexes are skipped.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String includeRes = entity.getIncludeRes();
        if (includeRes != null) {
            stmt.bindString(2, includeRes);
        }

        stmt.bindLong(3, entity.getCacheResId());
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
    public IncludeResInfo readEntity(Cursor cursor, int offset) {
        IncludeResInfo entity = new IncludeResInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, IncludeResInfo entity, int offset) {
        // A null _id is kept as a null id rather than read as 0. The other columns are read
        // directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIncludeRes(cursor.getString(offset + 1));
        entity.setCacheResId(cursor.getLong(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(IncludeResInfo entity, long rowId) {
        // Returning the row id as the key lets the base DAO file the newly inserted entity under
        // it in the identity scope.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(IncludeResInfo entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Internal query to resolve the "includeRes" to-many relationship of CacheResInfo. */
    public List<IncludeResInfo> _queryCacheRes_IncludeRes(long cacheResId) {
       // Lazy build under the lock. The stored query is a template with its cacheResId parameter
       // at index 0.
       synchronized (this) {
            if (cacheRes_IncludeResQuery == null) {
                QueryBuilder<IncludeResInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CacheResId.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                cacheRes_IncludeResQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own query copy, so concurrent calls with different cacheResId
        // values do not overwrite each other's parameter.
        Query<IncludeResInfo> query = cacheRes_IncludeResQuery.forCurrentThread();
        query.setParameter(0, cacheResId);
        // A closed database gives null, not an empty list.
        if (db.isOpen()) {
            return query.list();
        } else {
            return null;
        }
    }

   private Query<IncludeResInfo> cacheRes_IncludeResQuery;

}
