/*
 * Maps ConfigInfo objects to the config table, one row per config holding a cache switch,
 * whitelist and blacklist strings, a home URL and three colour strings. bindValues writes nine
 * values into statement positions 1 to 9, and readEntity reads them back from offsets 0 to 8, in
 * Properties order. Unlike the other table DAOs here, it defines no custom queries, so rows are
 * reached through the inherited AbstractDao methods.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.webviewcachesdk.data.ConfigInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "config".
 */
@NotProguard
public class ConfigDB extends AbstractDao<ConfigInfo, Long> {

    public static final String TABLENAME = "config";

    /**
     * Properties of entity ConfigInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This ordinal order is the column order that both bindValues and readEntity rely on;
         * changing one without the others shifts every later column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CacheOn = new Property(1, Integer.class, "cacheOn", false, "cacheOn");
        public final static Property CacheWhitelist = new Property(2, String.class, "cacheWhitelist", false, "cacheWhitelist");
        public final static Property CacheBlacklist = new Property(3, String.class, "cacheBlacklist", false, "cacheBlacklist");
        public final static Property InterceptWhitelist = new Property(4, String.class, "interceptWhitelist", false, "interceptWhitelist");
        public final static Property HomeUrl = new Property(5, String.class, "homeUrl", false, "homeUrl");
        public final static Property HeaderBgColor = new Property(6, String.class, "headerBgColor", false, "headerBgColor");
        public final static Property HeaderTextColor = new Property(7, String.class, "headerTextColor", false, "headerTextColor");
        public final static Property PullRefreshBgColor = new Property(8, String.class, "pullRefreshBgColor", false, "pullRefreshBgColor");
    }

    private DaoSession daoSession;


    public ConfigDB(DaoConfig config) {
        super(config);
    }

    public ConfigDB(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(ConfigInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConfigInfo entity) {
        // Bindings are cleared first because the statement is reused. Each null string below then
        // stays unbound and is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // The boolean is stored as 1 for true and 0 for false.
        stmt.bindLong(2, entity.isCacheOn() ? 1l: 0l);

        String cacheWhitelist = entity.getCacheWhitelist();
        if (cacheWhitelist != null) {
            stmt.bindString(3, cacheWhitelist);
        }

        String cacheBlacklist = entity.getCacheBlacklist();
        if (cacheBlacklist != null) {
            stmt.bindString(4, cacheBlacklist);
        }

        String interceptWhitelist = entity.getInterceptWhitelist();
        if (interceptWhitelist != null) {
            stmt.bindString(5, interceptWhitelist);
        }

        String homeUrl = entity.getHomeUrl();
        if (homeUrl != null) {
            stmt.bindString(6, homeUrl);
        }

        String headerBgColor = entity.getHeaderBgColor();
        if (headerBgColor != null) {
            stmt.bindString(7, headerBgColor);
        }

        String headerTextColor = entity.getHeaderTextColor();
        if (headerTextColor != null) {
            stmt.bindString(8, headerTextColor);
        }

        String pullRefreshBgColor = entity.getPullRefreshBgColor();
        if (pullRefreshBgColor != null) {
            stmt.bindString(9, pullRefreshBgColor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ConfigInfo readEntity(Cursor cursor, int offset) {
        ConfigInfo entity = new ConfigInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ConfigInfo entity, int offset) {
        // A NULL id column gives a null id rather than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Only the stored value 1 reads back as true; 0 or any other number reads as false.
        entity.setCacheOn(cursor.getInt(offset + 1) == 1);
        entity.setCacheWhitelist(cursor.getString(offset + 2));
        entity.setCacheBlacklist(cursor.getString(offset + 3));
        entity.setInterceptWhitelist(cursor.getString(offset + 4));
        entity.setHomeUrl(cursor.getString(offset + 5));
        entity.setHeaderBgColor(cursor.getString(offset + 6));
        entity.setHeaderTextColor(cursor.getString(offset + 7));
        entity.setPullRefreshBgColor(cursor.getString(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(ConfigInfo entity, long rowId) {
        // Copies the SQLite row id onto the entity after insert, so an entity inserted with a null
        // id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ConfigInfo entity) {
        // A null entity yields a null key rather than an exception.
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

}
