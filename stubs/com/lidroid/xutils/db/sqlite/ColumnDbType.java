// Stand-in for the xUtils 2 SDK: the SQLite column types a ColumnConverter can declare.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private final String sqlName;

    ColumnDbType(String sqlName) {
        this.sqlName = sqlName;
    }

    @Override
    public String toString() {
        return sqlName;
    }
}
