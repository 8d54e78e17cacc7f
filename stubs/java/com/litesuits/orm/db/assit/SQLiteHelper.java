// Stand-in for LiteOrm's SQLiteHelper: opens the database; an upgrade goes to the OnUpdateListener.
// Tables are created on first use by LiteOrm.
package com.litesuits.orm.db.assit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    private final OnUpdateListener mListener;

    public SQLiteHelper(Context context, String name, int version, OnUpdateListener listener) {
        super(context, name, null, version);
        mListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mListener != null) {
            mListener.onUpdate(db, oldVersion, newVersion);
        }
    }

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
