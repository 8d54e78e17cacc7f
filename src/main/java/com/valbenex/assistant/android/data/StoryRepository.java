/*
 * Loads Story rows from the LiteOrm database as cold Observables, through one shared instance.
 * Each Observable queries on the subscribing thread, emits one list and completes. Stories are
 * found by a single day, by several days, or by the story ids a list of images points to.
 */
package com.valbenex.assistant.android.data;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class StoryRepository {

    public static StoryRepository newInstance() {
        return Holder.INSTANCE;
    }

    public Observable<List<Story>> getStorys(Day day) {
        return getStorys(day.getId());
    }

    /**
     * Returns only this day's stories whose is_selected is true, in ascending position order.
     */
    public Observable<List<Story>> getStorys(final String dayId) {
        return Observable.create(new Observable.OnSubscribe<List<Story>>() {
            @Override
            public void call(Subscriber<? super List<Story>> subscriber) {
                ArrayList<Story> stories = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Story.class)
                                .whereEquals("dayId", dayId)
                                .whereAppendAnd().whereEquals("is_selected", true)
                                .appendOrderAscBy("position"));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(stories);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Copies each day's id in list order and delegates to the varargs form.
     */
    public Observable<List<Story>> getStorysIn(List<Day> days) {
        String[] ids = new String[days.size()];

        for (int i = 0; i < days.size(); i++) {
            ids[i] = days.get(i).getId();
        }
        return getStorysIn(ids);
    }

    /**
     * Unlike getStorys, this does not filter on is_selected, and it orders by date across all
     * given days rather than by position.
     */
    public Observable<List<Story>> getStorysIn(final String... dayIds) {
        return Observable.create(new Observable.OnSubscribe<List<Story>>() {
            @Override
            public void call(Subscriber<? super List<Story>> subscriber) {
                ArrayList<Story> stories = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Story.class)
                                .whereIn("dayId", dayIds)
                                .orderBy("date")
                        );
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(stories);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Reads each image's storyId when this method is called, not on subscription, so later changes
     * to the images are not seen.
     */
    public Observable<List<Story>> getStorysFromImages(List<Image> images) {
        final String[] ids = new String[images.size()];

        for (int i = 0; i < images.size(); i++) {
            ids[i] = images.get(i).getStoryId();
        }
        return Observable.create(new Observable.OnSubscribe<List<Story>>() {
            @Override
            public void call(Subscriber<? super List<Story>> subscriber) {
                // Several images of one story give repeated ids, but IN matches each story row
                // once, so the list holds no duplicates and its order is not tied to the image
                // order.
                ArrayList<Story> stories = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Story.class).whereIn("object_id", ids));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(stories);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private static final class Holder {
        static final StoryRepository INSTANCE = new StoryRepository();
    }

}
