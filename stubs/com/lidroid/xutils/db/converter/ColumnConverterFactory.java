// Stand-in for the xUtils 2 SDK: the registry of ColumnConverters by exact field type, with
// built-in converters for primitives, their wrappers, String, byte[] and dates.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {
    private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS =
            new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

    static {
        put(new Builtin(Builtin.BOOLEAN), boolean.class, Boolean.class);
        put(new Builtin(Builtin.BYTE), byte.class, Byte.class);
        put(new Builtin(Builtin.SHORT), short.class, Short.class);
        put(new Builtin(Builtin.INT), int.class, Integer.class);
        put(new Builtin(Builtin.LONG), long.class, Long.class);
        put(new Builtin(Builtin.FLOAT), float.class, Float.class);
        put(new Builtin(Builtin.DOUBLE), double.class, Double.class);
        put(new Builtin(Builtin.CHAR), char.class, Character.class);
        put(new Builtin(Builtin.STRING), String.class);
        put(new Builtin(Builtin.BYTES), byte[].class);
        put(new Builtin(Builtin.DATE), java.util.Date.class);
        put(new Builtin(Builtin.SQL_DATE), java.sql.Date.class);
    }

    private ColumnConverterFactory() {
    }

    private static void put(ColumnConverter<?> converter, Class<?>... types) {
        for (Class<?> type : types) {
            CONVERTERS.put(type, converter);
        }
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        CONVERTERS.put(columnType, columnConverter);
    }

    /** The converter registered for exactly this type, or null. */
    public static ColumnConverter getColumnConverter(Class columnType) {
        // Only types registered in the map give a converter here, and anything else gives null.
        // xUtils 2 also accepts a field type that itself implements ColumnConverter: it creates an
        // instance of that type, caches it and returns it.
        return CONVERTERS.get(columnType);
    }

    public static boolean isSupportColumnConverter(Class columnType) {
        return CONVERTERS.containsKey(columnType);
    }

    public static ColumnDbType getDbColumnType(Class columnType) {
        ColumnConverter converter = getColumnConverter(columnType);
        return converter == null ? ColumnDbType.TEXT : converter.getColumnDbType();
    }

    /** One converter class for every built-in type; null columns read back as null. */
    private static final class Builtin implements ColumnConverter<Object> {
        static final int BOOLEAN = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5,
                DOUBLE = 6, CHAR = 7, STRING = 8, BYTES = 9, DATE = 10, SQL_DATE = 11;
        private final int kind;

        Builtin(int kind) {
            this.kind = kind;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            switch (kind) {
                case BOOLEAN: return cursor.getInt(index) == 1;
                case BYTE: return (byte) cursor.getInt(index);
                case SHORT: return cursor.getShort(index);
                case INT: return cursor.getInt(index);
                case LONG: return cursor.getLong(index);
                case FLOAT: return cursor.getFloat(index);
                case DOUBLE: return cursor.getDouble(index);
                case CHAR: return (char) cursor.getInt(index);
                case BYTES: return cursor.getBlob(index);
                case DATE: return new java.util.Date(cursor.getLong(index));
                case SQL_DATE: return new java.sql.Date(cursor.getLong(index));
                default: return cursor.getString(index);
            }
        }

        @Override
        public Object getFieldValue(String s) {
            if (s == null) {
                return null;
            }
            switch (kind) {
                case BOOLEAN: return "1".equals(s) || Boolean.parseBoolean(s);
                case BYTE: return Byte.valueOf(s);
                case SHORT: return Short.valueOf(s);
                case INT: return Integer.valueOf(s);
                case LONG: return Long.valueOf(s);
                case FLOAT: return Float.valueOf(s);
                case DOUBLE: return Double.valueOf(s);
                case CHAR: return s.length() == 0 ? null : s.charAt(0);
                case BYTES: return s.getBytes();
                case DATE: return new java.util.Date(Long.parseLong(s));
                case SQL_DATE: return new java.sql.Date(Long.parseLong(s));
                default: return s;
            }
        }

        @Override
        public Object fieldValue2ColumnValue(Object v) {
            if (v == null) {
                return null;
            }
            switch (kind) {
                case BOOLEAN: return ((Boolean) v) ? 1 : 0;
                case CHAR: return (int) (Character) v;
                case DATE:
                case SQL_DATE: return ((java.util.Date) v).getTime();
                default: return v;
            }
        }

        @Override
        public ColumnDbType getColumnDbType() {
            switch (kind) {
                case FLOAT:
                case DOUBLE: return ColumnDbType.REAL;
                case STRING: return ColumnDbType.TEXT;
                case BYTES: return ColumnDbType.BLOB;
                default: return ColumnDbType.INTEGER;
            }
        }
    }
}
