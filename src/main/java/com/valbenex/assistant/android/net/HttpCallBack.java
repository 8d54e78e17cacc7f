/*
 * Base Retrofit callback that subclasses extend by overriding onSuccess, onFailure(Throwable,
 * String) and onFinish. Each outcome first runs finish, which dismisses the optional loading
 * dialog and calls onFinish. It then goes to onSuccess for a successful response, or to onFailure
 * with the server's JSON "message" or the transport error.
 */
package com.valbenex.assistant.android.net;

import android.content.Context;
import android.text.TextUtils;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.framework.App;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpCallBack<T> implements Callback<T> {
    private LoadingDialog mDialog;

    public HttpCallBack(Context activity) {
        mDialog = LoadingDialog.createDialog(activity);
        initStackTrace();
    }

    public HttpCallBack() {
        initStackTrace();
    }

    // Remembers the caller's stack frame that created this callback.
    private void initStackTrace() {
        Throwable throwable = new Throwable();
        StackTraceElement[] elements = throwable.getStackTrace();
        // Frame 0 is this method and frame 1 the constructor, so frame 2 is the code that built
        // the callback; a shorter trace leaves the field null.
        if (elements.length > 2) {
            mStackTraceLine = elements[2].toString();
        }
    }

    private String mStackTraceLine;

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        finish();
        logMsg(response.raw());
        if (response.isSuccess()) {
            onSuccess(response.body());
            return;
        }
        // An error body that is not JSON or has no message still fails, with the generic text.
        String errorMessage = null;
        try {
            JSONObject json = new JSONObject(response.errorBody().string());
            errorMessage = json.getString("message");
        } catch (Exception e) {

        }
        // Server errors pass a null throwable; transport errors pass a null message.
        onFailure(null, errorMessage);
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        finish();
        onFailure(t, null);
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String message) {
        // Shows the server message, or the net_error string when the message is null or empty.
        App.sInstance.mToaster.showToast(TextUtils.isEmpty(message) ? App.sInstance.getResources().getString(R.string.net_error) : message);
        Log.d(t + message);
    }

    public void onFinish() {
    }

    private void finish() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismissWithAnimation();
        }
        onFinish();
    }

    private void logMsg(okhttp3.Response response) {
    }
}
