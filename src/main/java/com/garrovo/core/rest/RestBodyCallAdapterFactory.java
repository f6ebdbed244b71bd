/*
 * Adapts service methods declared to return RestBodyCall<T> by reusing the adapter Retrofit would
 * pick for Call<T>. get unwraps T and asks Retrofit for the next adapter for Call<T>. It then
 * returns an adapter that wraps that adapter's calls in Adapted, so the service method gets the
 * type it declares. Any other return type is left to later factories.
 */
package com.garrovo.core.rest;

import com.google.inject.util.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okio.Timeout;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets services return RestBodyCall<T>. The response type handed to the converters is T, which
 * RestBodyConverterFactory reads as RestBody<T>.
 */
public class RestBodyCallAdapterFactory extends CallAdapter.Factory {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != RestBodyCall.class) {
            // Returning null tells Retrofit to ask the next factory, so plain Call and other
            // return types are not affected.
            return null;
        }
        // The return type must carry its type argument; for RestBodyCall<Sale>, bodyType is Sale.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Retrofit's adapter for Call<T> delivers callbacks on the platform's callback executor,
        // which on Android is the main thread.
        final CallAdapter<RestBody<?>, Call> delegate = (CallAdapter<RestBody<?>, Call>)
                retrofit.nextCallAdapter(this, Types.newParameterizedType(Call.class, bodyType), annotations);
        return new RestBodyCallAdapter() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public RestBodyCall adapt(Call<RestBody<?>> call) {
                // The delegate's Call is wrapped, so enqueue keeps the delegate's callback
                // threading.
                return new Adapted(delegate.adapt(call));
            }
        };
    }

    /**
     * A RestBodyCall that hands every operation to Retrofit's own call.
     */
    static class Adapted<T> implements RestBodyCall<T> {

        private final Call<RestBody<T>> mCall;

        Adapted(Call<RestBody<T>> call) {
            mCall = call;
        }

        @Override
        public Response<RestBody<T>> execute() throws IOException {
            return mCall.execute();
        }

        @Override
        public void enqueue(Callback<RestBody<T>> callback) {
            mCall.enqueue(callback);
        }

        @Override
        public boolean isExecuted() {
            return mCall.isExecuted();
        }

        @Override
        public void cancel() {
            mCall.cancel();
        }

        @Override
        public boolean isCanceled() {
            return mCall.isCanceled();
        }

        @Override
        public Call<RestBody<T>> clone() {
            // A clone is wrapped again so that it is still a RestBodyCall.
            return new Adapted<>(mCall.clone());
        }

        @Override
        public Request request() {
            return mCall.request();
        }

        @Override
        public Timeout timeout() {
            return mCall.timeout();
        }
    }

}
