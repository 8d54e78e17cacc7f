// Stand-in for LiteOrm's Transaction helper: runs a Worker inside one SQLite transaction.
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Transaction {

    /**
     * Commits when the worker returns; on an exception rolls back and returns null.
     */
    public static <T> T execute(SQLiteDatabase db, Worker<T> worker) {
        db.beginTransaction();
        try {
            T result = worker.doTransaction(db);
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            Log.e("LiteOrm", "transaction rolled back", e);
            return null;
        } finally {
            db.endTransaction();
        }
    }

    public interface Worker<T> {
        T doTransaction(SQLiteDatabase db) throws Exception;
    }
}
