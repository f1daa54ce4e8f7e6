// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils, which no registry serves): a small ORM over
// android.database.sqlite. Each entity's table is made from its @Table/@Id/@Column/@NotNull/@Unique
// annotations on first use; values go in as bound parameters. An integer @Id is autoincrement.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String DB_NAME = "app.db";

    private final SQLiteDatabase database;
    private final Map<Class<?>, Map<String, Field>> tables = new HashMap<Class<?>, Map<String, Field>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each call opens a new handle under this fixed file name, whereas xUtils reuses one DbUtils
     * per database name and has its own default name.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    public <T> T findFirst(Selector selector) {
        List<T> rows = query(selector, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Selector selector) {
        return query(selector, -1);
    }

    /** Inserts the entity; an autoincrement id is written back to it. */
    public void save(Object entity) {
        Class<?> type = entity.getClass();
        Map<String, Field> columns = columns(type);
        ContentValues values = new ContentValues();
        Field id = idField(type);
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (e.getValue() != id || !isInteger(id.getType())) {
                put(values, e.getKey(), get(e.getValue(), entity));
            }
        }
        long rowId = database.insertOrThrow(quote(getTableName(type)), null, values);
        // Every save writes the new rowid back here, while xUtils's save leaves the id unset and
        // binds it only in saveBindingId.
        if (id != null && isInteger(id.getType())) {
            set(id, entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    /** Writes the named columns (all when none are named) to the row with the entity's id. */
    public void update(Object entity, String... updateColumns) {
        Class<?> type = entity.getClass();
        Map<String, Field> columns = columns(type);
        Field id = idField(type);
        if (id == null) {
            throw new IllegalArgumentException("no @Id in " + type.getName());
        }
        List<String> names = updateColumns.length > 0 ? Arrays.asList(updateColumns) : new ArrayList<String>(columns.keySet());
        ContentValues values = new ContentValues();
        for (String name : names) {
            Field f = columns.get(name);
            if (f == null) {
                throw new IllegalArgumentException("no column " + name + " in " + type.getName());
            }
            put(values, name, get(f, entity));
        }
        database.update(quote(getTableName(type)), values, quote(columnName(id)) + " = ?",
                new String[]{String.valueOf(get(id, entity))});
    }

    /** Updates the row with the entity's id when there is one, else inserts the entity. */
    public void saveOrUpdate(Object entity) {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        Object key = id != null ? get(id, entity) : null;
        if (key != null && findFirst(Selector.from(type).where(columnName(id), "=", key)) != null) {
            update(entity);
        } else {
            save(entity);
        }
    }

    /** Deletes the rows that match the clause. */
    public void delete(Class<?> type, WhereBuilder where) {
        columns(type);
        database.delete(quote(getTableName(type)), where.toSql(), where.getArgs());
    }

    public void deleteAll(Class<?> type) {
        columns(type);
        database.delete(quote(getTableName(type)), null, null);
    }

    private <T> List<T> query(Selector selector, int max) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) selector.getEntityType();
        Map<String, Field> columns = columns(type);
        List<T> rows = new ArrayList<T>();
        Cursor c = database.rawQuery(selector.toSql(max), selector.getArgs());
        try {
            while (c.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = columns.get(c.getColumnName(i));
                    if (f != null && !c.isNull(i)) {
                        set(f, entity, read(c, i, f.getType()));
                    }
                }
                rows.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return rows;
    }

    /** The entity's columns by name, its table made on first use. */
    private synchronized Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = tables.get(type);
        if (columns != null) {
            return columns;
        }
        columns = new LinkedHashMap<String, Field>();
        // Fields without @Id or @Column are skipped, whereas xUtils maps every field not marked
        // @Transient and, when no @Id is present, takes a field named id or _id as the key.
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                String name = columnName(f);
                if (name != null && !columns.containsKey(name)) {
                    f.setAccessible(true);
                    columns.put(name, f);
                }
            }
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(getTableName(type))).append(" (");
        String sep = "";
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            Field f = e.getValue();
            Class<?> t = f.getType();
            sql.append(sep).append(quote(e.getKey())).append(' ')
                    .append(isInteger(t) || t == boolean.class || t == Boolean.class ? "INTEGER"
                            : t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL" : "TEXT");
            if (f.isAnnotationPresent(Id.class)) {
                sql.append(isInteger(t) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            if (f.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
            if (f.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
            sep = ", ";
        }
        database.execSQL(sql.append(')').toString());
        tables.put(type, columns);
        return columns;
    }

    private Field idField(Class<?> type) {
        for (Field f : columns(type).values()) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        return null;
    }

    private static String columnName(Field f) {
        Id id = f.getAnnotation(Id.class);
        if (id != null) {
            return id.column();
        }
        Column column = f.getAnnotation(Column.class);
        return column != null ? column.column() : null;
    }

    private static boolean isInteger(Class<?> t) {
        return t == long.class || t == int.class || t == Long.class || t == Integer.class;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getString(i);
    }
}
