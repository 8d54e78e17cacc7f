/*
 * Plugs fastjson into Retrofit by returning a FastjsonResponseBodyConverter for each response type
 * Retrofit asks about.
 */
package com.valbenex.assistant.android.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads response bodies with fastjson (FastjsonResponseBodyConverter). ClientApi sends only
 * fields, queries and paths, so no request-body converter is offered.
 */
public final class FastjsonConverterFactory extends Converter.Factory {

    public static FastjsonConverterFactory create() {
        return new FastjsonConverterFactory();
    }

    /**
     * The private constructor leaves create() as the only way to get an instance.
     */
    private FastjsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This never returns null, so Retrofit never reaches converter factories added after this
        // one for response bodies.
        return new FastjsonResponseBodyConverter<>(type);
    }
}
