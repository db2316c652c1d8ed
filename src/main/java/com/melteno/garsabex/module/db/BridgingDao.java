/*
 * Maps BridgingInfo entities to and from the "bridging" table, whose columns are _id, key and
 * value in that order. bindValues writes that order into statements, and readEntity reads it from
 * cursors starting at an offset. The two key lookups share one lazily built query that selects
 * rows by key, ordered by ascending _id. Both lookups return null when the database is closed.
 */
package com.melteno.garsabex.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.melteno.garsabex.model.BridgingInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

/** DAO for table "bridging". */
@NotProguard
public class BridgingDao extends AbstractDao<BridgingInfo, Long> {

    public static final String TABLENAME = "bridging";

    /**
     * Properties of entity BridgingInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its cursor offset and one less than its bind index. Id is the
         * primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Value = new Property(2, String.class, "value", false, "value");

        public Properties() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * Built once under the DAO lock and then reused by both lookups.
     */
    private Query<BridgingInfo> bridgingBykeyQuery;


    public BridgingDao(DaoConfig config) {
        super(config);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    public BridgingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "bridging";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BridgingInfo entity) {
        super.attachEntity(entity);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BridgingInfo entity) {
        // Clearing first makes a null field left unbound read as SQL NULL instead of keeping the
        // previous row's binding.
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
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL id returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BridgingInfo readEntity(Cursor cursor, int offset) {
        BridgingInfo entity = new BridgingInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BridgingInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // key and value come back as null for NULL columns.
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BridgingInfo entity, long rowId) {
        // Copies the row id assigned on insert into the entity, so later updates and deletes can
        // find it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BridgingInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the first bridging entry with the given key, or null. */
    public BridgingInfo _queryBykey(String key) {
        // The lock only guards building the shared query. Each call then takes its own per-thread
        // copy with forCurrentThread.
        synchronized (this) {
            if (bridgingBykeyQuery == null) {
                QueryBuilder<BridgingInfo> queryBuilder = queryBuilder();
                // The null is a placeholder that setParameter(0, key) replaces on each call.
                queryBuilder.where(Properties.Key.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                bridgingBykeyQuery = queryBuilder.build();
            }
        }
        Query<BridgingInfo> query = bridgingBykeyQuery.forCurrentThread();
        query.setParameter(0, key);
        if (db == null || !db.isOpen()) {
            return null;
        }
        List<BridgingInfo> list = query.list();
        // Returns the row with the lowest _id for the key, or null when none match.
        return (list==null||list.size()==0) ? null : list.get(0);
    }

    /** Returns all bridging entries with the given key, or null if the database is closed. */
    public List<BridgingInfo> _queryListBykey(String key) {
        synchronized (this) {
            if (bridgingBykeyQuery == null) {
                QueryBuilder<BridgingInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Key.eq(null));
                queryBuilder.orderRaw("T.'_id' ASC");
                bridgingBykeyQuery = queryBuilder.build();
            }
        }
        Query<BridgingInfo> query = bridgingBykeyQuery.forCurrentThread();
        query.setParameter(0, key);
        if (db == null || !db.isOpen()) {
            return null;
        }
        // The list is empty, not null, when no row has the key but the database is open.
        return query.list();
    }
}
