/*
 * Logs plain-text responses and forwards them to overridable hooks, reporting failures with a
 * generic network-error toast by default.
 */
package com.valbenex.assistant.android.net;

import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;

import cz.msebera.android.httpclient.Header;

public class TextRespHandler extends TextHttpResponseHandler {
    private static final String TAG = TextRespHandler.class.getSimpleName();

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.e(TAG, "" + responseString);
        // The body is not passed on. The default onFailure(String) ignores its argument and shows
        // the generic string.
        onFailure(null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.i(TAG, "" + responseString);
        onSuccess(responseString);
    }

    public void onSuccess(String response) {
    }

    public void onFailure(String message) {
        Toast.makeText(App.sInstance, R.string.net_error, Toast.LENGTH_SHORT).show();
    }
}
