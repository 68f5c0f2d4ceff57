// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): one result row, read by column name.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;

/**
 * Values are kept as SQLite returned them (Long, Double, String, byte[] or null). A missing or
 * NULL column reads as null from getString/getDate and as 0 / false from the number getters.
 */
public class DbModel {
    private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

    /** Copies the cursor's current row. */
    public static DbModel fromCursor(Cursor cursor) {
        DbModel model = new DbModel();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    value = null;
                    break;
            }
            model.dataMap.put(cursor.getColumnName(i), value);
        }
        return model;
    }

    public String getString(String columnName) {
        Object value = dataMap.get(columnName);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String columnName) {
        return (int) getLong(columnName);
    }

    public long getLong(String columnName) {
        Object value = dataMap.get(columnName);
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(value.toString().trim());
    }

    /** 1 (or the text "1" / "true") is true. */
    public boolean getBoolean(String columnName) {
        Object value = dataMap.get(columnName);
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        String s = value.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** Dates are stored as milliseconds. */
    public Date getDate(String columnName) {
        Object value = dataMap.get(columnName);
        return value == null ? null : new Date(getLong(columnName));
    }
}
