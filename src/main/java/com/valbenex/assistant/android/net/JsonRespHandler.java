/*
 * Adapts JSON response callbacks into simpler hooks that subclasses override. A parsed object or
 * array goes to the typed onSuccess and then, as text, to onSuccess(String). Failures are reduced
 * to a message for onFailure(String), which by default shows it as a short toast.
 */
package com.valbenex.assistant.android.net;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方便操作 JSONArray 或 JSONObject
 */
public class JsonRespHandler extends JsonHttpResponseHandler {
    private static final String TAG = ObjRespHandler.class.getSimpleName();

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.e(TAG, "" + responseString);
        // A non-JSON failure body is replaced by the generic network-error text, so the toast does
        // not show raw server output.
        onFailure(App.sInstance.getResources().getString(R.string.net_error));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Logger.json("" + errorResponse);
        try {
            if (errorResponse != null) {
                // getString throws JSONException when the body has no message key. The catch below
                // only prints the trace, so no toast appears in that case.
                String msg = errorResponse.getString("message");
                onFailure(msg);
            } else {
                Toast.makeText(App.sInstance, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.json("" + response);
        onSuccess(response);
        // A subclass that overrides both hooks is called twice for one response: first with the
        // typed value, then with the same data as text.
        onSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Logger.json("" + response);
        onSuccess(response);
        onSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.i(TAG, responseString);
        onSuccess(responseString);
    }

    public void onSuccess(JSONObject obj) {
    }

    public void onSuccess(JSONArray lists) {
    }

    public void onSuccess(String response) {
    }

    public void onFailure(String message) {
        Toast.makeText(App.sInstance, message, Toast.LENGTH_SHORT).show();
    }
}
