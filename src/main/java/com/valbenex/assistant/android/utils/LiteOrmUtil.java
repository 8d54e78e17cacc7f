/*
 * Holds one process-wide LiteOrm for the "valbenex_album" database. initOrm must run before
 * instance, which returns null until then.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;

public class LiteOrmUtil {

    /**
     * Raising this number makes the upgrade listener drop the image, story, day and book tables,
     * discarding their stored rows.
     */
    public static final int DB_VERSION = 2;//数据库升级version

    public static LiteOrm mLiteOrm;

    public static void initOrm(Context context) {
        // The class lock and null check make repeated initOrm calls create the instance only once.
        synchronized (LiteOrmUtil.class) {
            if (mLiteOrm == null) {
                DataBaseConfig config = new DataBaseConfig(context, "valbenex_album", DB_VERSION, new SQLiteHelper.OnUpdateListener() {
                    @Override
                    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
                        if (newVersion > oldVersion) {
                            db.execSQL("DROP TABLE IF EXISTS image");
                            db.execSQL("DROP TABLE IF EXISTS story");
                            db.execSQL("DROP TABLE IF EXISTS day");
                            db.execSQL("DROP TABLE IF EXISTS book");
                        }
                    }
                });
                mLiteOrm = LiteOrm.newSingleInstance(config);
                mLiteOrm.setDebugged(true);//后续版本可以设置为false，关闭打印
            }

        }
    }

    public static LiteOrm instance() {
        return mLiteOrm;
    }

}
