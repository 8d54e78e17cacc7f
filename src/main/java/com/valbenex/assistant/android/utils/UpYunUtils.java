/*
 * Uploads a local image as a multipart POST with OkHttp and turns the JSON answer into an
 * ImageInfo. uploadImage wraps the blocking upload in an Observable that sends its own request for
 * each subscription. upload checks the path, guesses a content type, posts to the URL from string
 * resources, then checks the HTTP status and the JSON code and url fields. One shared OkHttpClient
 * carries the timeouts for every upload.
 */
package com.valbenex.assistant.android.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.ImageInfo;
import com.valbenex.assistant.android.framework.App;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;

/**
 * Image upload to the file store (string upaiyun_upload_url).
 */
public class UpYunUtils {

    /**
     * The value the JSON "code" field must hold for an upload to count as accepted, checked on top
     * of the HTTP status.
     */
    private static final int CODE_OK = 200;

    /**
     * Built once and shared by every upload; a connect waits at most 10 s, and a read or a write
     * 60 s each.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Uploads the file at localPath as multipart/form-data, part "file", when subscribed (on the
     * subscribing thread). The store answers {"code":200,"url":"/..."}; the url, relative to
     * base_upaiyun_host, comes out as an ImageInfo. A missing file, a network failure, a non-2xx
     * answer or a code other than 200 arrive as onError.
     */
    public static Observable<ImageInfo> uploadImage(final String localPath) {
        return Observable.create(new Observable.OnSubscribe<ImageInfo>() {
            @Override
            public void call(Subscriber<? super ImageInfo> subscriber) {
                try {
                    ImageInfo info = upload(localPath);
                    // An unsubscribed caller receives nothing, but by then the request has already
                    // been sent.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(info);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // Any exception, including runtime ones, becomes onError instead of escaping
                    // from the subscribe call.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    private static ImageInfo upload(String localPath) throws IOException {
        if (TextUtils.isEmpty(localPath)) {
            throw new IOException("No file to upload");
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new IOException("File not found: " + localPath);
        }
        // The type comes from the file extension, so photo.png gives image/png; an unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        Request request = new Request.Builder()
                .url(App.sInstance.getString(R.string.upaiyun_upload_url))
                .post(body)
                .build();

        Response response = CLIENT.newCall(request).execute();
        // The body is read before the status check, so that the text of an error answer can go
        // into the exception message.
        String text = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("Upload failed: HTTP " + response.code() + " " + text);
        }
        JSONObject json;
        try {
            // fastjson reports malformed text with runtime exceptions; wrapping them as
            // IOException gives callers a single failure type.
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new IOException("Upload failed: bad answer " + text, e);
        }
        // Fails on any of three cases: no JSON object (for example an empty body), a code other
        // than 200, or an empty url. The message field goes into the error text.
        if (json == null || json.getIntValue("code") != CODE_OK || TextUtils.isEmpty(json.getString("url"))) {
            throw new IOException("Upload failed: " + (json == null ? text : json.getString("message")));
        }
        ImageInfo info = new ImageInfo();
        // Only the url is set, and it is kept exactly as the store returned it.
        info.setUrl(json.getString("url"));
        return info;
    }
}
