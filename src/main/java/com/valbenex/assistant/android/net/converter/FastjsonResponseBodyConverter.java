/*
 * Turns a Retrofit response body into an object of the requested type by reading the whole body as
 * a string and parsing it with fastjson.
 */
package com.valbenex.assistant.android.net.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;

public class FastjsonResponseBodyConverter<T> implements Converter<ResponseBody,T> {

    private final Type type;
    /**
     * One mebibyte (1,048,576 bytes), the most cloneResponseBody copies.
     */
    private static long BYTE_COUNT = 1024 * 1024;

    FastjsonResponseBodyConverter(Type type){
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the entire body and closes it, so the body cannot be read again
        // afterwards.
        return JSON.parseObject(value.string(), type);
    }

    /**
     * Buffers up to BYTE_COUNT bytes from the source, copies the buffer so the original body stays
     * readable, trims the copy to BYTE_COUNT, and wraps it with the original content type and
     * length.
     */
    private ResponseBody cloneResponseBody(ResponseBody responseBody) throws IOException {
        BufferedSource source = responseBody.source();
        source.request(BYTE_COUNT);
        Buffer buffer = source.buffer();
        Buffer clone = buffer.clone();
        if (clone.size() > BYTE_COUNT) {
            Buffer b = new Buffer();
            b.write(clone, BYTE_COUNT);
            clone.clear();
            clone = b;
        }
        return ResponseBody.create(responseBody.contentType(), responseBody.contentLength(), clone);
    }

}
