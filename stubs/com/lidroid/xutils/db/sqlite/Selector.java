// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): a query for rows of one entity class.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the conditions, ordering and paging for one entity class and renders them as a single
 * SELECT statement.
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    /** 0 means no limit; offset applies only with a limit. */
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    /** Adds the builder's conditions, in brackets, with AND. */
    public Selector and(WhereBuilder where) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.appendGroup("AND", where);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Rows grouped by the column, read as DbModels (every column of one row per group). */
    public DbModelSelector groupBy(String columnName) {
        return new DbModelSelector(this, columnName, null);
    }

    /** The given column expressions instead of whole entities, read as DbModels. */
    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, null, columnExpressions);
    }

    public SqlInfo toSqlInfo() {
        return build("*", null);
    }

    /**
     * Values go out as '?' bind arguments here, whereas xUtils 2 writes them into the SQL text, so
     * its toString is a runnable statement and this one is the SQL followed by the value list.
     */
    SqlInfo build(String columns, String groupBy) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
                .append(TableInfo.get(entityType).getTableName()).append('"');
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getClause().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getClause());
            args = whereBuilder.getBindArgs().toArray();
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return new SqlInfo(sql.toString(), args);
    }

    @Override
    public String toString() {
        return toSqlInfo().toString();
    }
}
