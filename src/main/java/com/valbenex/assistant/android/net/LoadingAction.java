/*
 * Wraps a LoadingDialog as an RxJava Action0, so any operator taking an Action0 can show the
 * dialog through call, while the owner later closes it with dismissLoading.
 */
package com.valbenex.assistant.android.net;

import android.content.Context;

import com.valbenex.assistant.android.dialog.LoadingDialog;

import rx.functions.Action0;

public class LoadingAction implements Action0 {

    private LoadingDialog mDialog;

    public LoadingAction(Context context){
        mDialog = LoadingDialog.createDialog(context);
    }

    @Override
    public void call() {
        mDialog.show();
    }

    public void dismissLoading(){
        if(mDialog != null && mDialog.isShowing()){
            // Only a dialog that is currently showing is dismissed, so calling this twice or
            // before call is harmless.
            mDialog.dismissWithAnimation();
        }
    }

}
