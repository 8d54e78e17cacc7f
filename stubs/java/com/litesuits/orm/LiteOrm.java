// Stand-in for LiteOrm (com.litesuits.orm 1.8): a small ORM over android.database.sqlite. A table is
// created from its class on first use (see db.assit.EntityTable for the mapping); save is insert or
// replace by primary key. As in LiteOrm, a failing statement is logged and answered with an empty
// result (-1 / 0 / empty list) instead of an exception.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.EntityTable;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";

    private final SQLiteHelper mHelper;
    private final Set<String> mCreatedTables = new HashSet<>();
    private boolean mDebugged;

    private LiteOrm(DataBaseConfig config) {
        mHelper = new SQLiteHelper(config.context, config.dbName, config.dbVersion, config.onUpdateListener);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
        mDebugged = debugged;
    }

    public SQLiteDatabase getWritableDatabase() {
        return mHelper.getWritableDatabase();
    }

    /**
     * Each table name gets CREATE TABLE IF NOT EXISTS once per instance, so a field added to an
     * entity later never gets a column in a table that already exists; LiteOrm itself adds missing
     * columns to an existing table.
     */
    private SQLiteDatabase tableDatabase(EntityTable table) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        synchronized (mCreatedTables) {
            if (!mCreatedTables.contains(table.name)) {
                String sql = table.createTableSql();
                debug(sql);
                db.execSQL(sql);
                mCreatedTables.add(table.name);
            }
        }
        return db;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            EntityTable table = EntityTable.get(builder.getQueryClass());
            SQLiteDatabase db = tableDatabase(table);
            String sql = builder.createSql();
            debug(sql);
            cursor = db.rawQuery(sql, builder.getWhereArgs());
            while (cursor.moveToNext()) {
                list.add((T) table.fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The row whose primary key equals id, or null.
     */
    public <T> T queryById(String id, Class<T> claxx) {
        EntityTable table = EntityTable.get(claxx);
        ArrayList<T> list = query(new QueryBuilder<>(claxx).whereEquals(table.primaryKey, id).limit(0, 1));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts the object, replacing the row with the same primary key; returns the row id or -1.
     */
    public long save(Object entity) {
        try {
            EntityTable table = EntityTable.get(entity.getClass());
            SQLiteDatabase db = tableDatabase(table);
            debug("save " + table.name);
            return db.insertWithOnConflict(table.name, null, table.toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "save failed", e);
            return -1;
        }
    }

    /**
     * Saves every object in one transaction; returns how many were saved.
     */
    public <T> int save(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                if (save(entity) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int update(Object entity) {
        return update(entity, ConflictAlgorithm.None);
    }

    /**
     * Updates the row with the object's primary key (no row: nothing happens); returns the rows changed.
     */
    public int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
        try {
            EntityTable table = EntityTable.get(entity.getClass());
            SQLiteDatabase db = tableDatabase(table);
            ContentValues values = table.toValues(entity);
            values.remove(table.primaryKey);
            debug("update " + table.name);
            return db.updateWithOnConflict(table.name, values, table.primaryKey + "=?",
                    new String[]{String.valueOf(table.getPrimaryKeyValue(entity))},
                    conflictAlgorithm.getSqliteValue());
        } catch (Exception e) {
            Log.e(TAG, "update failed", e);
            return 0;
        }
    }

    /**
     * Deletes the rows of the builder's table matching its clause; returns how many.
     */
    public int delete(WhereBuilder where) {
        try {
            EntityTable table = EntityTable.get(where.getTableClass());
            SQLiteDatabase db = tableDatabase(table);
            debug("delete from " + table.name + " where " + where.getWhere());
            return db.delete(table.name, where.getWhere(), where.getWhereArgs());
        } catch (Exception e) {
            Log.e(TAG, "delete failed", e);
            return 0;
        }
    }

    private void debug(String message) {
        if (mDebugged) {
            Log.d(TAG, message);
        }
    }
}
