// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils, not served): a WHERE clause whose
// values are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append("\" ");
        if (value == null) {
            // SQL's "= NULL" matches nothing; a null value means IS NULL or IS NOT NULL.
            sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The clause with a ? for each value. */
    public String toSql() {
        return sql.toString();
    }

    /** The values in the order of their ?s. */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
