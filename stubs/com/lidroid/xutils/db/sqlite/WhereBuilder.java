// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): builds a WHERE clause whose values are
// bound as parameters.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Each condition is "column op ?" with the value bound. A null value with "=" / "==" becomes
 * "IS NULL" and with "<>" / "!=" "IS NOT NULL". An array or Iterable value is bound element by
 * element as a list, "column IN (?,?,?)". The operator is used as given.
 */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** Appends "conj (other's conditions)" with the other builder's values. */
    void appendGroup(String conj, WhereBuilder other) {
        if (other.clause.length() == 0) {
            return;
        }
        if (clause.length() > 0) {
            clause.append(' ').append(conj).append(' ');
        }
        clause.append('(').append(other.clause).append(')');
        bindArgs.addAll(other.bindArgs);
    }

    String getClause() {
        return clause.toString();
    }

    List<Object> getBindArgs() {
        return bindArgs;
    }

    /** The conditions (without the WHERE keyword) and their values. */
    public SqlInfo toSqlInfo() {
        return new SqlInfo(clause.toString(), bindArgs.toArray());
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (clause.length() > 0 && conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        clause.append(columnName);
        if (value == null) {
            if ("=".equals(op) || "==".equals(op)) {
                clause.append(" IS NULL");
            } else if ("<>".equals(op) || "!=".equals(op)) {
                clause.append(" IS NOT NULL");
            } else {
                clause.append(' ').append(op).append(" NULL");
            }
            return;
        }
        clause.append(' ').append(op).append(' ');
        List<Object> values = asList(value);
        if (values == null) {
            clause.append('?');
            bindArgs.add(TableInfo.toDbValue(value));
            return;
        }
        clause.append('(');
        for (int i = 0; i < values.size(); i++) {
            clause.append(i == 0 ? "?" : ",?");
            bindArgs.add(TableInfo.toDbValue(values.get(i)));
        }
        clause.append(')');
    }

    /** The elements of an array or Iterable value, or null for a single value. */
    private static List<Object> asList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                list.add(o);
            }
            return list;
        }
        if (value.getClass().isArray() && !(value instanceof byte[])) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return null;
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
