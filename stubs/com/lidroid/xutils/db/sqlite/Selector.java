// Stand-in for xUtils 2's Selector (com.lidroid.xutils, not served): a SELECT on an entity's
// table, read by DbUtils.findFirst/findAll.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

/**
 * Builds a SELECT on the entity's table with each value bound as a ? from getArgs. toSql uses the
 * smaller of max and limit, so limit(10) with toSql(1) gives LIMIT 1.
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT with a ? for each value, at most {@code max} rows when max >= 0. */
    public String toSql(int max) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(DbUtils.getTableName(entityType)).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where.toSql());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        int n = max >= 0 && (limit < 0 || max < limit) ? max : limit;
        if (n >= 0) {
            sql.append(" LIMIT ").append(n);
        }
        return sql.toString();
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
