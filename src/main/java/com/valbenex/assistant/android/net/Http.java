/*
 * Wraps the async HTTP client so callers name endpoints by string resource id instead of by URL.
 * Each get, post, put and delete overload turns the id, plus optional format arguments, into a
 * full URL through getFullUrl. Nearly all of them also merge the current user's id, token and
 * device id into the request parameters through addBaseParams before handing both to the matching
 * superclass method with the caller's response handler. Both helpers read the App singleton, so it
 * and its current user must be set before a request is issued.
 */
package com.valbenex.assistant.android.net;

import android.content.res.Resources;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;

public class Http extends AsyncHttpClient {
    public void get(int msgId, ResponseHandlerInterface responseHandler) {
        super.get(getFullUrl(msgId), addBaseParams(new RequestParams()), responseHandler);
    }

    /**
     * The varargs fill the placeholders of the resource string. For example, a resource
     * "orders/%1$s" with args 7 yields the path "orders/7" after the base prefix.
     */
    public void get(int messageId, ResponseHandlerInterface responseHandler, Object... args) {
        super.get(getFullUrl(messageId, args), addBaseParams(new RequestParams()), responseHandler);
    }

    public void get(int msgId, RequestParams params, ResponseHandlerInterface responseHandler) {
        super.get(getFullUrl(msgId), addBaseParams(params), responseHandler);
    }

    public void get(int msgId, RequestParams params, ResponseHandlerInterface responseHandler, Object... args) {
        super.get(getFullUrl(msgId, args), addBaseParams(params), responseHandler);
    }

    /**
     * Overrides the plain-URL get so that requests built from a raw URL also carry the user
     * fields. The URL is used as given, without the base prefix.
     */
    @Override
    public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
        return super.get(url, addBaseParams(new RequestParams()), responseHandler);
    }

    public void post(int msgId, ResponseHandlerInterface responseHandler) {
        super.post(getFullUrl(msgId), addBaseParams(new RequestParams()), responseHandler);
    }

    public void post(int msgId, RequestParams params, ResponseHandlerInterface responseHandler) {
        super.post(getFullUrl(msgId), addBaseParams(params), responseHandler);
    }

    public void post(int msgId, ResponseHandlerInterface responseHandler, Object... args) {
        super.post(getFullUrl(msgId, args), addBaseParams(new RequestParams()), responseHandler);
    }

    public void post(int msgId, RequestParams params, ResponseHandlerInterface responseHandler, Object... args) {
        super.post(getFullUrl(msgId, args), addBaseParams(params), responseHandler);
    }

    public void delete(int msgId, ResponseHandlerInterface responseHandler) {
        super.delete(getFullUrl(msgId), responseHandler);
    }

    public void delete(int msgId, AsyncHttpResponseHandler responseHandler, Object... args) {
        super.delete(getFullUrl(msgId, args), addBaseParams(new RequestParams()), responseHandler);
    }

    public void put(int msgId, ResponseHandlerInterface responseHandler) {
        super.put(getFullUrl(msgId), addBaseParams(new RequestParams()), responseHandler);
    }

    public void put(int msgId, ResponseHandlerInterface responseHandler, Object... args) {
        super.put(getFullUrl(msgId, args), addBaseParams(new RequestParams()), responseHandler);
    }

    public void put(int msgId, RequestParams params, ResponseHandlerInterface responseHandler) {
        super.put(getFullUrl(msgId), addBaseParams(params), responseHandler);
    }

    public void put(int msgId, RequestParams params, ResponseHandlerInterface responseHandler, Object... args) {
        super.put(getFullUrl(msgId, args), addBaseParams(params), responseHandler);
    }

    /**
     * Adds user_id, user_token and udid to the params object it was given and returns that same
     * object, so the caller's own RequestParams is changed. If no current user is set, the call on
     * user throws NullPointerException.
     */
    public RequestParams addBaseParams(RequestParams params) {
        User user = App.sInstance.getCurrentUser();
        params.put("user_id", user.getId());
        params.put("user_token", user.getAuthentication_token());
        params.put("udid", user.getUdid());
        return params;
    }

    public String getFullUrl(int msgId, Object... args) {
        StringBuilder builder = new StringBuilder();
        Resources res = App.sInstance.getResources();
        // The message resource is appended directly after the base release URL, with no separator
        // added between them.
        builder.append(res.getString(R.string.base_relase_url));
        // args is null only when a caller passes null explicitly. A call with no varargs gets an
        // empty array and still goes through the formatting getString.
        builder.append(args == null ? res.getString(msgId) : res.getString(msgId, args));
        return builder.toString();
    }

}
