// Stand-in for the xUtils 2 SDK: DbUtils, a small reflective entity store on the platform SQLite
// (android.database.sqlite). One shared instance per database name; tables are made on first use.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    /** How many @Foreign/@Finder(List) hops one read follows, so cycles end. */
    private static final int MAX_DEPTH = 3;

    private final Context context;
    private final String dbName;
    private final Set<String> knownTables = new HashSet<String>();
    private SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /** Returns the shared store for dbName; the database file opens on first use. */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils db = INSTANCES.get(dbName);
        if (db == null || (db.context == null && context != null)) {
            Context app = context == null ? null : context.getApplicationContext();
            db = new DbUtils(app != null ? app : context, dbName);
            INSTANCES.put(dbName, db);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Inserts the entity; an integer id is assigned by the database and set back on it. */
    public boolean saveBindingId(final Object entity) throws DbException {
        if (entity == null) {
            return false;
        }
        return run(true, new Op<Boolean>() {
            public Boolean run(SQLiteDatabase db) throws Exception {
                insert(db, entity);
                return true;
            }
        });
    }

    public boolean saveBindingIdAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return false;
        }
        return run(true, new Op<Boolean>() {
            public Boolean run(SQLiteDatabase db) throws Exception {
                for (Object entity : entities) {
                    if (entity != null) {
                        insert(db, entity);
                    }
                }
                return true;
            }
        });
    }

    /** All rows in insertion order; an empty list when there are none. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // Real xUtils returns null here when the table does not exist yet; this stub creates the
        // table and returns an empty list instead.
        return findAllByColumn(entityType, null, null);
    }

    /** The first row, or null when the table is empty. */
    public <T> T findFirst(final Class<T> entityType) throws DbException {
        return run(false, new Op<T>() {
            public T run(SQLiteDatabase db) throws Exception {
                List<T> list = query(db, entityType, null, null, true, 0);
                return list.isEmpty() ? null : list.get(0);
            }
        });
    }

    /** Rows whose column equals value (all rows when column is null); used by FinderLazyLoader. */
    public <T> List<T> findAllByColumn(final Class<T> entityType, final String column,
            final Object value) throws DbException {
        return run(false, new Op<List<T>>() {
            public List<T> run(SQLiteDatabase db) throws Exception {
                return query(db, entityType, column, value, false, 0);
            }
        });
    }

    public void deleteAll(final Class<?> entityType) throws DbException {
        run(true, new Op<Void>() {
            public Void run(SQLiteDatabase db) throws Exception {
                Entity e = Entity.of(entityType);
                ensureTable(db, e);
                db.execSQL("DELETE FROM " + q(e.table));
                return null;
            }
        });
    }

    /** Deletes each entity's row by its id. */
    public void deleteAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        run(true, new Op<Void>() {
            public Void run(SQLiteDatabase db) throws Exception {
                for (Object entity : entities) {
                    if (entity != null) {
                        Entity e = Entity.of(entity.getClass());
                        deleteWhereId(db, e, columnValue(e.id, entity, 0));
                    }
                }
                return null;
            }
        });
    }

    public void deleteById(final Class<?> entityType, final Object idValue) throws DbException {
        run(true, new Op<Void>() {
            public Void run(SQLiteDatabase db) throws Exception {
                deleteWhereId(db, Entity.of(entityType), idValue);
                return null;
            }
        });
    }

    /** Closes the database file; the next call on this store opens it again. */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        knownTables.clear();
    }

    // ---- internals ----

    private interface Op<R> {
        R run(SQLiteDatabase db) throws Exception;
    }

    private synchronized <R> R run(boolean write, Op<R> op) throws DbException {
        SQLiteDatabase db = open();
        boolean tx = write && allowTransaction;
        if (tx) {
            db.beginTransaction();
        }
        try {
            R result = op.run(db);
            if (tx) {
                db.setTransactionSuccessful();
            }
            return result;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(String.valueOf(e.getMessage()), e);
        } finally {
            if (tx) {
                db.endTransaction();
            }
        }
    }

    private SQLiteDatabase open() throws DbException {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new DbException("no Context to open database " + dbName);
            }
            try {
                database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            } catch (RuntimeException e) {
                throw new DbException("cannot open database " + dbName, e);
            }
            knownTables.clear();
        }
        return database;
    }

    private void ensureTable(SQLiteDatabase db, Entity e) throws DbException {
        if (knownTables.contains(e.table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(e.table))
                .append(" (").append(q(e.id.column)).append(' ')
                .append(e.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : dbType(e.id) + " PRIMARY KEY");
        for (Prop p : e.props) {
            if (p.kind != Prop.FINDER) {
                sql.append(", ").append(q(p.column)).append(' ').append(dbType(p));
            }
        }
        db.execSQL(sql.append(')').toString());
        knownTables.add(e.table);
    }

    private void insert(SQLiteDatabase db, Object entity) throws Exception {
        Entity e = Entity.of(entity.getClass());
        ensureTable(db, e);
        List<String> cols = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (!e.autoId) {
            cols.add(e.id.column);
            values.add(columnValue(e.id, entity, 0));
        }
        for (Prop p : e.props) {
            if (p.kind != Prop.FINDER) {
                cols.add(p.column);
                values.add(columnValue(p, entity, 0));
            }
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(e.table));
        if (cols.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            sql.append(" (");
            for (int i = 0; i < cols.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(q(cols.get(i)));
                marks.append(i == 0 ? "?" : ", ?");
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement st = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < values.size(); i++) {
                bind(st, i + 1, values.get(i));
            }
            long rowId = st.executeInsert();
            if (rowId == -1) {
                throw new DbException("insert into " + e.table + " failed");
            }
            if (e.autoId) {
                Class<?> t = e.id.field.getType();
                e.id.field.set(entity, (t == int.class || t == Integer.class)
                        ? (Object) (int) rowId : (Object) rowId);
            }
        } finally {
            st.close();
        }
    }

    private void deleteWhereId(SQLiteDatabase db, Entity e, Object idValue) throws DbException {
        ensureTable(db, e);
        Object v = dbArg(idValue);
        if (v != null) {
            db.execSQL("DELETE FROM " + q(e.table) + " WHERE " + q(e.id.column) + " = ?",
                    new Object[] {v});
        }
    }

    private <T> List<T> query(SQLiteDatabase db, Class<T> type, String column, Object value,
            boolean firstOnly, int depth) throws Exception {
        Entity e = Entity.of(type);
        ensureTable(db, e);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(e.table));
        String[] args = null;
        if (column != null) {
            Object v = dbArg(value);
            sql.append(" WHERE ").append(q(column));
            if (v == null) {
                sql.append(" IS NULL");
            } else if (v instanceof Number) {
                sql.append(" = ").append(v); // inlined so it compares as a number
            } else {
                sql.append(" = ?");
                args = new String[] {v.toString()};
            }
        }
        sql.append(" ORDER BY rowid").append(firstOnly ? " LIMIT 1" : "");
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            while (c.moveToNext()) {
                list.add(read(db, e, type, c, depth));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T read(SQLiteDatabase db, Entity e, Class<T> type, Cursor c, int depth)
            throws Exception {
        Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T obj = ctor.newInstance();
        readColumn(e.id, obj, c);
        for (Prop p : e.props) {
            if (p.kind == Prop.COLUMN) {
                readColumn(p, obj, c);
            } else if (p.kind == Prop.FOREIGN && depth < MAX_DEPTH) {
                int idx = c.getColumnIndex(p.column);
                if (idx >= 0 && !c.isNull(idx)) {
                    Foreign fo = p.field.getAnnotation(Foreign.class);
                    List<?> ref = query(db, p.field.getType(), fo.foreign(), rawValue(c, idx),
                            true, depth + 1);
                    if (!ref.isEmpty()) {
                        p.field.set(obj, ref.get(0));
                    }
                }
            }
        }
        for (Prop p : e.props) {
            if (p.kind != Prop.FINDER) {
                continue;
            }
            Finder fi = p.field.getAnnotation(Finder.class);
            Class<?> target = typeArgument(p.field);
            Prop valueProp = e.byColumn(fi.valueColumn());
            if (target == null || valueProp == null) {
                continue;
            }
            Object value = columnValue(valueProp, obj, 0);
            Class<?> ft = p.field.getType();
            if (ft == FinderLazyLoader.class) {
                p.field.set(obj, new FinderLazyLoader(this, target, fi.targetColumn(), value));
            } else if (ft.isAssignableFrom(ArrayList.class) && depth < MAX_DEPTH) {
                p.field.set(obj, query(db, target, fi.targetColumn(), value, false, depth + 1));
            }
        }
        return obj;
    }

    private static void readColumn(Prop p, Object obj, Cursor c) throws Exception {
        int idx = c.getColumnIndex(p.column);
        ColumnConverter<?> conv = ColumnConverterFactory.getColumnConverter(p.field.getType());
        if (idx < 0 || conv == null) {
            return;
        }
        Object v = conv.getFieldValue(c, idx);
        if (v != null || !p.field.getType().isPrimitive()) {
            p.field.set(obj, v);
        }
    }

    /** The database-side value of one column of an entity (a @Foreign field gives the referenced value). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object columnValue(Prop p, Object entity, int depth) throws Exception {
        Object v = p.field.get(entity);
        if (p.kind == Prop.FOREIGN) {
            if (v == null || depth >= MAX_DEPTH) {
                return null;
            }
            Foreign fo = p.field.getAnnotation(Foreign.class);
            Prop ref = Entity.of(p.field.getType()).byColumn(fo.foreign());
            if (ref == null) {
                throw new DbException("no column " + fo.foreign() + " in " + p.field.getType());
            }
            return columnValue(ref, v, depth + 1);
        }
        ColumnConverter conv = ColumnConverterFactory.getColumnConverter(p.field.getType());
        return conv == null ? v : conv.fieldValue2ColumnValue(v);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object dbArg(Object value) {
        if (value == null) {
            return null;
        }
        ColumnConverter conv = ColumnConverterFactory.getColumnConverter(value.getClass());
        return conv == null ? value : conv.fieldValue2ColumnValue(value);
    }

    private static String dbType(Prop p) {
        if (p.kind != Prop.FOREIGN) {
            return ColumnConverterFactory.getDbColumnType(p.field.getType()).toString();
        }
        try {
            Foreign fo = p.field.getAnnotation(Foreign.class);
            Prop ref = Entity.of(p.field.getType()).byColumn(fo.foreign());
            if (ref != null && ref.kind != Prop.FOREIGN) {
                return dbType(ref);
            }
        } catch (DbException ignored) {
            // the referenced type is not an entity: leave the column untyped
        }
        return "";
    }

    private static Object rawValue(Cursor c, int idx) {
        switch (c.getType(idx)) {
            case Cursor.FIELD_TYPE_INTEGER: return c.getLong(idx);
            case Cursor.FIELD_TYPE_FLOAT: return c.getDouble(idx);
            case Cursor.FIELD_TYPE_BLOB: return c.getBlob(idx);
            default: return c.getString(idx);
        }
    }

    private static void bind(SQLiteStatement st, int i, Object v) {
        if (v == null) {
            st.bindNull(i);
        } else if (v instanceof Float || v instanceof Double) {
            st.bindDouble(i, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            st.bindLong(i, ((Number) v).longValue());
        } else if (v instanceof Boolean) {
            st.bindLong(i, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof byte[]) {
            st.bindBlob(i, (byte[]) v);
        } else {
            st.bindString(i, v.toString());
        }
    }

    private static Class<?> typeArgument(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** One stored field: the id, a plain column, a @Foreign column or a @Finder relation. */
    private static final class Prop {
        static final int ID = 0, COLUMN = 1, FOREIGN = 2, FINDER = 3;
        final Field field;
        final String column;
        final int kind;

        Prop(Field field, String column, int kind) {
            this.field = field;
            this.column = column;
            this.kind = kind;
        }
    }

    /** The table layout read from an entity class and its superclasses. */
    private static final class Entity {
        final String table;
        final List<Prop> props = new ArrayList<Prop>();
        Prop id;
        boolean autoId;

        private Entity(Class<?> type) throws DbException {
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(c);
            }
            Collections.reverse(chain);
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    add(f);
                }
            }
            if (id == null) {
                throw new DbException("no id field in " + type.getName());
            }
            Class<?> it = id.field.getType();
            autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
        }

        static Entity of(Class<?> type) throws DbException {
            return new Entity(type);
        }

        private void add(Field f) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                    || f.isAnnotationPresent(Transient.class)) {
                return;
            }
            f.setAccessible(true);
            Column col = f.getAnnotation(Column.class);
            String name = col != null && col.column().length() > 0 ? col.column() : f.getName();
            Foreign fo = f.getAnnotation(Foreign.class);
            // Only a field named id or _id becomes the key in this stub, and the first such field
            // wins; real xUtils also takes a field marked with its @Id annotation.
            if (id == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                id = new Prop(f, name, Prop.ID);
            } else if (fo != null) {
                props.add(new Prop(f, fo.column(), Prop.FOREIGN));
            } else if (f.isAnnotationPresent(Finder.class)) {
                props.add(new Prop(f, null, Prop.FINDER));
            } else if (ColumnConverterFactory.isSupportColumnConverter(f.getType())) {
                props.add(new Prop(f, name, Prop.COLUMN));
            }
        }

        Prop byColumn(String column) {
            if (id.column.equals(column)) {
                return id;
            }
            for (Prop p : props) {
                if (column.equals(p.column)) {
                    return p;
                }
            }
            return null;
        }
    }
}
