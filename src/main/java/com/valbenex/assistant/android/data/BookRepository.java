/*
 * Reads the saved albums from the LiteOrm database and hands them out as an RxJava Observable
 * through one shared repository instance.
 */
package com.valbenex.assistant.android.data;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class BookRepository {

    /**
     * Returns the one shared instance from Holder; no new object is made per call.
     */
    public static BookRepository newInstance() {
        return Holder.INSTANCE;
    }

    private BookRepository() {

    }

    /**
     * Every book, newest first. The query runs on each subscription, not when this method is
     * called. Results go out only while the subscriber is still subscribed.
     */
    public Observable<List<Book>> getBooks() {
        return Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                // The query runs on whichever thread subscribes, so a caller that wants it off the
                // main thread must add subscribeOn.
                ArrayList<Book> books = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Book.class)
                                .appendOrderDescBy(Book.DATE));

                // Skipping onNext after an unsubscribe stops the list from reaching a screen that
                // has already let go of it; the query itself has still run.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(books);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * The instance is created once, on first use, when Holder is loaded.
     */
    private static final class Holder {
        /**
         * Java initializes a class only once, even when several threads reach it together, so no
         * locking is needed here.
         */
        static final BookRepository INSTANCE = new BookRepository();
    }
}
