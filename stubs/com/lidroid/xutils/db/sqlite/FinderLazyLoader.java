// Stand-in for the xUtils 2 SDK: set by DbUtils into @Finder fields; queries the related rows
// (entityType rows whose targetColumn equals value) only when asked.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class FinderLazyLoader<T> {
    private final DbUtils db;
    private final Class<T> entityType;
    private final String targetColumn;
    private final Object value;

    public FinderLazyLoader(DbUtils db, Class<T> entityType, String targetColumn, Object value) {
        this.db = db;
        this.entityType = entityType;
        this.targetColumn = targetColumn;
        this.value = value;
    }

    public List<T> getAllFromDb() throws DbException {
        return db.findAllByColumn(entityType, targetColumn, value);
    }
}
