/* Stand-in for the vendor ORM's WHERE clause (not served anywhere): the values go as parameters. */
package com.ju.lib.db.orm.query;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    public final Class<?> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    WhereBuilder(Class<?> type) {
        this.type = type;
    }

    public static WhereBuilder create(Class<?> type) {
        return new WhereBuilder(type);
    }

    public WhereBuilder whereEquals(String column, Object value) {
        where.append(column).append("=?");
        args.add(String.valueOf(value));
        return this;
    }

    public WhereBuilder whereIn(String column, Object[] values) {
        where.append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(values[i]));
        }
        where.append(')');
        return this;
    }

    public WhereBuilder and() {
        where.append(" AND ");
        return this;
    }

    public String clause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] args() {
        return args.toArray(new String[0]);
    }
}
