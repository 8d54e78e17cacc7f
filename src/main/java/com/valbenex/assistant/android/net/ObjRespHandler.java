/*
 * Turns JSON responses into instances of the handler's type argument with fastjson and passes them
 * to overridable hooks. The constructor reads that argument from the runtime class's generic
 * superclass; otherwise clazz stays Object. Object bodies go to onSuccess(T) and array bodies to
 * onSuccess(List<T>). In both cases the text is passed afterwards to onSuccess(String). A failure
 * carrying a server message goes to onFailure(String).
 */
package com.valbenex.assistant.android.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjRespHandler<T> extends JsonHttpResponseHandler {
    private Class<T> clazz = (Class<T>) Object.class;
    private static final String TAG = ObjRespHandler.class.getSimpleName();

    public ObjRespHandler() {
        // Resolve T from the generic superclass of an anonymous subclass
        Type type = this.getClass().getGenericSuperclass();
        // For an anonymous subclass of ObjRespHandler<User>, the superclass string names neither
        // Object nor Class, so its first type argument, User, becomes clazz.
        if (!type.toString().contains(Object.class.getName()) && !type.toString().contains(Class.class.getName())) {
            ParameterizedType ptype = (ParameterizedType) type;
            clazz = (Class<T>) ptype.getActualTypeArguments()[0];
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A non-JSON failure body is only logged; no hook or toast runs.
        Logger.e(TAG, "" + responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Logger.e("" + errorResponse);
        try {
            if (errorResponse != null) {
                String message = errorResponse.getString("message");
                // A present but empty message falls back to the generic network-error toast
                // instead of showing an empty one.
                if (!TextUtils.isEmpty(message)) {
                    onFailure(message);
                } else {
                    Toast.makeText(App.sInstance, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.json("" + response);
        try {
            T t = JSON.parseObject(response.toString(), clazz);
            onSuccess(t);
        } catch (JSONException e) {
        }
        // This runs even when the typed hook threw JSONException, because that catch is empty.
        onSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Logger.json("" + response);
        // parseArray converts each element to clazz. With the default Object class, the elements
        // stay fastjson's generic values.
        List<T> array = JSON.parseArray(response.toString(), clazz);
        onSuccess(array);
        onSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.json(responseString);
        onSuccess(responseString);
    }

    public void onSuccess(T object) throws JSONException {
    }

    public void onSuccess(List<T> lists) {
    }

    public void onSuccess(T[] lists) {
    }

    public void onSuccess(String response) {
    }

    public void onFailure(String message) {
        Toast.makeText(App.sInstance, message, Toast.LENGTH_SHORT).show();
    }
}
