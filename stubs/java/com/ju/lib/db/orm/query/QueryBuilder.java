/* Stand-in for the vendor ORM's query (not served anywhere): a WHERE clause and a limit. */
package com.ju.lib.db.orm.query;

public class QueryBuilder<T> {
    public final WhereBuilder where;
    public String limit;

    private QueryBuilder(Class<T> type) {
        where = new WhereBuilder(type);
    }

    public static <T> QueryBuilder<T> create(Class<T> type) {
        return new QueryBuilder<>(type);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.whereEquals(column, value);
        return this;
    }

    public QueryBuilder<T> and() {
        where.and();
        return this;
    }

    public QueryBuilder<T> limit(int offset, int count) {
        limit = offset + "," + count;
        return this;
    }
}
