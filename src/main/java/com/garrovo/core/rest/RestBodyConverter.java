/*
 * Passes each response body straight to the delegate and returns the RestBody it builds, adding no
 * reading or checks of its own, so parse errors come from the delegate.
 */
package com.garrovo.core.rest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads the whole RestBody envelope through the delegate that RestBodyConverterFactory found.
 */
class RestBodyConverter<T> implements Converter<ResponseBody, RestBody<T>> {

    private final Converter<ResponseBody, RestBody<T>> mDelegate;

    RestBodyConverter(Converter<ResponseBody, RestBody<T>> delegate) {
        mDelegate = delegate;
    }

    @Override
    public RestBody<T> convert(ResponseBody value) throws IOException {
        return mDelegate.convert(value);
    }

}
