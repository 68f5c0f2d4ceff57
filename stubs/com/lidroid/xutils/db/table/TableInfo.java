// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): how an entity class maps to a table
// (part of this stand-in, used by DbUtils and the selectors).
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every non-static, non-transient field of the class and its superclasses whose type SQLite can
 * hold (String, char, the primitive numbers and booleans and their boxes, Date, byte[]) is a
 * column named after the field; fields of other types are not stored. Booleans are stored as 1/0
 * and dates as milliseconds.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<?> entityType;
    private final String tableName;
    private final Field idField;
    private final boolean autoIncrement;
    /** Columns other than the key, subclass fields first. */
    private final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

    public static TableInfo get(Class<?> entityType) {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private TableInfo(Class<?> entityType) {
        this.entityType = entityType;
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            tableName = table.name();
        } else {
            tableName = entityType.getName().replace('.', '_');
        }

        Field annotatedId = null;
        Field namedId = null;
        LinkedHashMap<String, Field> all = new LinkedHashMap<String, Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null
                        || all.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                all.put(field.getName(), field);
                if (annotatedId == null && field.isAnnotationPresent(Id.class)) {
                    annotatedId = field;
                }
                if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    namedId = field;
                }
            }
        }
        idField = annotatedId != null ? annotatedId : namedId;
        if (idField != null) {
            all.remove(idField.getName());
            Class<?> type = idField.getType();
            autoIncrement = type == int.class || type == Integer.class || type == long.class || type == Long.class;
        } else {
            autoIncrement = false;
        }
        columns.putAll(all);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    /** The key column, or null when the class has none. */
    public String getIdColumnName() {
        return idField == null ? null : idField.getName();
    }

    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        boolean first = true;
        if (idField != null) {
            sql.append('"').append(idField.getName()).append("\" ");
            sql.append(autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(idField.getType()) + " PRIMARY KEY");
            first = false;
        }
        for (Field field : columns.values()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(')').toString();
    }

    /**
     * The key as stored, or null when there is no key or an autoincrement key is still 0/null
     * (the row has not been saved).
     */
    public Object getIdValue(Object entity) throws DbException {
        if (idField == null) {
            return null;
        }
        Object value = toDbValue(read(idField, entity));
        if (autoIncrement && value instanceof Number && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    /** Puts the id SQLite gave a new row into the entity's key field. */
    public void setAutoIncrementId(Object entity, long id) throws DbException {
        Class<?> type = idField.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = Integer.valueOf((int) id);
        } else {
            value = Long.valueOf(id);
        }
        try {
            idField.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Column name to stored value, in table order.
     *
     * @param withId whether the key column is included (only when it holds a value)
     */
    public LinkedHashMap<String, Object> getColumnValues(Object entity, boolean withId) throws DbException {
        LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
        if (withId) {
            Object id = getIdValue(entity);
            if (id != null) {
                values.put(idField.getName(), id);
            }
        }
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            values.put(column.getKey(), toDbValue(read(column.getValue(), entity)));
        }
        return values;
    }

    /** Builds an entity from the current row; columns the row lacks keep the field's initial value. */
    @SuppressWarnings("unchecked")
    public <T> T newEntity(Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            if (idField != null) {
                readColumn(cursor, idField, entity);
            }
            for (Field field : columns.values()) {
                readColumn(cursor, field, entity);
            }
            return (T) entity;
        } catch (Exception e) {
            throw new DbException("cannot build " + entityType.getName() + " from a row", e);
        }
    }

    private static void readColumn(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = toBoolean(cursor, index);
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            if (s.length() == 0) {
                return;
            }
            value = s.charAt(0);
        } else if (type == java.sql.Date.class) {
            value = new java.sql.Date(cursor.getLong(index));
        } else if (type == Date.class) {
            value = new Date(cursor.getLong(index));
        } else {
            value = cursor.getBlob(index);
        }
        field.set(entity, value);
    }

    /** Booleans are stored as 1/0; text "true" (written by hand-made SQL) also reads as true. */
    static boolean toBoolean(Cursor cursor, int index) {
        if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            String s = cursor.getString(index);
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return cursor.getLong(index) != 0;
    }

    private static Object read(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The SQLite column type for a field type, or null when such a field is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** A value as SQLite stores it: booleans as 1/0, dates as milliseconds, chars as text. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}
