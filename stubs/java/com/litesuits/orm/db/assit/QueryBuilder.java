// Stand-in for LiteOrm's QueryBuilder: builds SELECT <columns> FROM <table> [WHERE] [ORDER BY] [LIMIT].
package com.litesuits.orm.db.assit;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> mClass;
    private final WhereBuilder mWhere;
    private final List<String> mColumns = new ArrayList<>();
    private String mOrderBy;
    private String mLimit;

    public QueryBuilder(Class<T> claxx) {
        mClass = claxx;
        mWhere = new WhereBuilder(claxx);
    }

    /**
     * Replaces the WHERE clause; ? placeholders take whereArgs in order.
     */
    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        mWhere.where(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        mWhere.equals(column, value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        mWhere.and();
        return this;
    }

    public QueryBuilder<T> whereIn(String column, Object[] values) {
        mWhere.in(column, values);
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        return appendOrder(column + " ASC");
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        return appendOrder(column + " DESC");
    }

    private QueryBuilder<T> appendOrder(String order) {
        mOrderBy = mOrderBy == null ? order : mOrderBy + ", " + order;
        return this;
    }

    public QueryBuilder<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        mLimit = start + "," + length;
        return this;
    }

    public QueryBuilder<T> appendColumns(String[] columns) {
        Collections.addAll(mColumns, columns);
        return this;
    }

    public Class<T> getQueryClass() {
        return mClass;
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(mColumns.isEmpty() ? "*" : TextUtils.join(",", mColumns));
        sb.append(" FROM ").append(EntityTable.get(mClass).name);
        String where = mWhere.getWhere();
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        if (mOrderBy != null) {
            sb.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sb.append(" LIMIT ").append(mLimit);
        }
        return sb.toString();
    }

    public String[] getWhereArgs() {
        return mWhere.getWhereArgs();
    }
}
