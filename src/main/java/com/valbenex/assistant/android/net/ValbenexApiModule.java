/*
 * Builds the app's single Retrofit ClientApi and the OkHttpClient behind it. The constructor reads
 * the base URL from resources, parses responses with the fastjson converter, adapts calls to
 * RxJava, and uses getHttpClient, which caches the client in a field. Every request passes through
 * TokenInterceptor first, which adds the signed-in user's credentials and raises App's
 * forced-update flag on status 426. The network logging interceptor then sees the final URL with
 * those parameters, which is why its body logging is tied to debuggable builds.
 */
package com.valbenex.assistant.android.net;

import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.net.converter.FastjsonConverterFactory;
import com.valbenex.assistant.android.net.rxadapter.RxJavaCallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

@dagger.Module
public class ValbenexApiModule {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ValbenexApiModule sApiModule;
    private ClientApi mApi;
    private OkHttpClient mOkHttpClient;

    /**
     * The client must be built before Retrofit is, so getHttpClient runs here and its cached
     * result is reused by later callers.
     */
    private ValbenexApiModule(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.sInstance.getString(R.string.base_url))
                .addConverterFactory(FastjsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build();

        mApi = retrofit.create(ClientApi.class);

    }

    /**
     * Creates the module on the first call; later calls return the stored instance.
     */
    public static ValbenexApiModule getInstance() {
        if(sApiModule == null){
            synchronized (ValbenexApiModule.class){
                sApiModule = new ValbenexApiModule();
            }
        }

        return sApiModule;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        // The first call builds and stores the client; every later call returns that same object,
        // so the cache and interceptors are shared by all requests.
        if(mOkHttpClient == null){
            synchronized (ValbenexApiModule.class){

                // Bodies and the token-bearing URLs are logged only by a debuggable build.
                boolean debuggable = (App.sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

                // The HTTP response cache lives in an "HttpCache" folder inside the app's external
                // cache directory, capped at Configs.SIZE_OF_CACHE bytes.
                File httpCacheDirectory = new File(App.sInstance.getExternalCacheDir(),"HttpCache");

                mOkHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new TokenInterceptor())
                        .addNetworkInterceptor(loggingInterceptor)
                        .cache(new Cache(httpCacheDirectory,Configs.SIZE_OF_CACHE)).build();

            }
        }

        return mOkHttpClient;
    }


    public ClientApi getApi() {
        return mApi;
    }


    /**
     * Inner class, so every instance is tied to the module; it reads the current user on each
     * request rather than capturing one.
     */
    public class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            User user = App.sInstance.getCurrentUser();
            Request request = chain.request();

            Response response;

            // With no signed-in user the request goes out unchanged, and a 426 reply is not
            // inspected.
            if(user == null){
                response = chain.proceed(request);
            }else{
                // The three values are added as already-encoded query parameters, so OkHttp does
                // not percent-escape them further.
                HttpUrl newUrl = request.url().newBuilder()
                        .addEncodedQueryParameter("user_id", String.valueOf(user.getId()))
                        .addEncodedQueryParameter("user_token", user.getAuthentication_token())
                        .addEncodedQueryParameter("udid", user.getUdid())
                        .build();

                request = request.newBuilder().url(newUrl).build();
                response = chain.proceed(request);

                // A 426 reply only sets a flag on App; the response is still returned to the
                // caller as usual.
                if(response.code()==426){
                    App.sInstance.needForcedUpdate = true;
                }
            }

            return response;
        }
    }


}
