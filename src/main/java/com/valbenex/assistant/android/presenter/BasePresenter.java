/*
 * Declares the one teardown hook every presenter here implements to release pending work.
 */
package com.valbenex.assistant.android.presenter;

public interface BasePresenter {
    void unsubscribe();
}
