// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): an SQL statement with the values bound to its '?' marks.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlInfo {
    private final String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    /**
     * @param bindArgs the values for the statement's '?' marks, in order
     */
    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        if (bindArgs != null) {
            this.bindArgs.addAll(Arrays.asList(bindArgs));
        }
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    @Override
    public String toString() {
        return sql + " " + bindArgs;
    }
}
