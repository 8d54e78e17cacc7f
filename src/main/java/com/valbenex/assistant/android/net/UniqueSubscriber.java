/*
 * Base RxJava subscriber for the app's requests: the default onNext and onCompleted do nothing,
 * and onError logs the error, reports it and then passes it to onErrorAction.
 */
package com.valbenex.assistant.android.net;

import com.valbenex.assistant.android.utils.BugReportUtils;

import rx.Subscriber;

/**
 * Subscriber base: subclasses implement onNext. An error is logged and reported once, then handed
 * to onErrorAction, which subclasses may override; an override's own super.onError(e) call does
 * nothing more, so it never comes back to onErrorAction.
 */
public abstract class UniqueSubscriber<T> extends Subscriber<T> {

    private boolean mInErrorAction;

    /**
     * Does nothing; subclasses override it (some call super.onNext first).
     */
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // A nested onError call made while the first one is still running returns here at once,
        // which stops endless recursion.
        if (mInErrorAction) {
            return;
        }
        mInErrorAction = true;
        try {
            Log.e(android.util.Log.getStackTraceString(e));
            BugReportUtils.sendCrashManually(e);
            onErrorAction(e);
        } finally {
            // The flag is reset in finally, even when reporting or onErrorAction throws, so a
            // later, separate error is handled again.
            mInErrorAction = false;
        }
    }

    public void onErrorAction(Throwable e) {
    }
}
