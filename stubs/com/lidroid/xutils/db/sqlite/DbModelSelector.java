// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): a query whose rows are read as
// DbModels (column name to value) rather than entities.
package com.lidroid.xutils.db.sqlite;

/**
 * Wraps a Selector for grouped or column-picking queries; toString here gives SQL plus bound
 * values, unlike xUtils 2, which returns the SQL alone.
 */
public class DbModelSelector {
    private final Selector selector;
    private final String groupByColumnName;
    private final String[] columnExpressions;

    DbModelSelector(Selector selector, String groupByColumnName, String[] columnExpressions) {
        this.selector = selector;
        this.groupByColumnName = groupByColumnName;
        this.columnExpressions = columnExpressions;
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(Selector.from(entityType), null, null);
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public DbModelSelector where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public SqlInfo toSqlInfo() {
        String columns = "*";
        if (columnExpressions != null && columnExpressions.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String expression : columnExpressions) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(expression);
            }
            columns = sb.toString();
        }
        return selector.build(columns, groupByColumnName);
    }

    @Override
    public String toString() {
        return toSqlInfo().toString();
    }
}
