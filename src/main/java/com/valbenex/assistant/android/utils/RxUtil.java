/*
 * Supplies a reusable compose() transformer that subscribes upstream on Schedulers.io and delivers
 * onNext, onError and onCompleted on the Android main thread.
 */
package com.valbenex.assistant.android.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtil {

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves blocking work inside an Observable.create body off the
                // caller's thread, and observeOn, placed after it, moves only the emissions back
                // to the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
