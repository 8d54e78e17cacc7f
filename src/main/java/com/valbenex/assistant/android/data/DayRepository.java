/*
 * Loads the Day rows of a book from the LiteOrm database as an RxJava Observable, through one
 * shared instance.
 */
package com.valbenex.assistant.android.data;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DayRepository {

    /**
     * Returns the one shared instance, whatever the name suggests; Holder builds it on first use,
     * under the JVM's class-initialisation locking.
     */
    public static DayRepository newInstance() {
        return Holder.INSTANCE;
    }

    private DayRepository() {

    }

    public Observable<List<Day>> getDays(final Book book) {
        return getDays(book.getId());
    }

    /**
     * The query runs on the thread that subscribes, once per subscription, and emits a single list
     * (empty when the book has no days) before completing.
     */
    public Observable<List<Day>> getDays(final String bookid) {
        return Observable.create(new Observable.OnSubscribe<List<Day>>() {
            @Override
            public void call(Subscriber<? super List<Day>> subscriber) {
                ArrayList<Day> days = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Day.class)
                                .whereEquals("bookId", bookid));

                // Skips emitting when the subscriber has already gone, so a cancelled subscription
                // gets no callbacks.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(days);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private static final class Holder {
        static final DayRepository INSTANCE = new DayRepository();
    }
}
