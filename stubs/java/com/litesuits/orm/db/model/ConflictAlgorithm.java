// Stand-in for LiteOrm's ConflictAlgorithm (only the one the app uses).
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    None(SQLiteDatabase.CONFLICT_NONE);

    private final int mSqliteValue;

    ConflictAlgorithm(int sqliteValue) {
        mSqliteValue = sqliteValue;
    }

    public int getSqliteValue() {
        return mSqliteValue;
    }
}
