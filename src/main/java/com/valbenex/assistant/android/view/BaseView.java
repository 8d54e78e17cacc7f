/*
 * Declares one method, taking an Android resource id, for views to implement.
 */
package com.valbenex.assistant.android.view;

public interface BaseView {

    void showToast(int resId);
}
