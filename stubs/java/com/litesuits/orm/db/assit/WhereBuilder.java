// Stand-in for LiteOrm's WhereBuilder: a WHERE clause with ? placeholders and its arguments.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final Class<?> mTableClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        mTableClass = tableClass;
    }

    /**
     * Appends column=? (or column IS NULL for a null value).
     */
    public WhereBuilder equals(String column, Object value) {
        if (value == null) {
            mWhere.append(column).append(" IS NULL");
        } else {
            mWhere.append(column).append("=?");
            mArgs.add(EntityTable.toArg(value));
        }
        return this;
    }

    WhereBuilder where(String where, Object[] args) {
        mWhere.setLength(0);
        mArgs.clear();
        if (where != null) {
            mWhere.append(where);
        }
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(EntityTable.toArg(arg));
            }
        }
        return this;
    }

    /**
     * Package-private here, while LiteOrm's and(), where() and in() are public, so only code in
     * this package can call them.
     */
    WhereBuilder and() {
        mWhere.append(" AND ");
        return this;
    }

    WhereBuilder in(String column, Object[] values) {
        mWhere.append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            mWhere.append(i == 0 ? "?" : ",?");
            mArgs.add(EntityTable.toArg(values[i]));
        }
        mWhere.append(')');
        return this;
    }

    public Class<?> getTableClass() {
        return mTableClass;
    }

    /**
     * The clause without the WHERE keyword, or null when empty.
     */
    public String getWhere() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] getWhereArgs() {
        return mArgs.toArray(new String[mArgs.size()]);
    }
}
