/*
 * Wraps Retrofit's stock RxJava 1 call-adapter factory behind the app's own type and passes every
 * request for an adapter straight through.
 */
package com.valbenex.assistant.android.net.rxadapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Adapts ClientApi methods returning rx.Observable; Call methods are left to Retrofit. The work is
 * done by Retrofit's own RxJava adapter: the request runs on subscription, on the subscribing
 * thread, and a non-2xx answer arrives as an HttpException error.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Built with create(), which adds no scheduler, so threading is left to whoever subscribes.
     */
    private final retrofit2.adapter.rxjava.RxJavaCallAdapterFactory mDelegate =
            retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create();

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory();
    }

    private RxJavaCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // The delegate returns null for return types other than Observable, Single or Completable,
        // which tells Retrofit to try the next factory.
        return mDelegate.get(returnType, annotations, retrofit);
    }
}
