/*
 * Converter factory that asks the next registered converter to parse each response as RestBody<T>
 * for the declared type T, then wraps that delegate in RestBodyConverter.
 */
package com.garrovo.core.rest;

import com.google.inject.util.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class RestBodyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {

        Type bodyType = Types.newParameterizedType(RestBody.class, type);
        // Passing this skips this factory, so lookup continues with later ones, such as the Gson
        // factory RestBuilder adds after it.
        Converter delegate = retrofit.nextResponseBodyConverter(this,bodyType, annotations);

        return new RestBodyConverter<>(delegate);
    }

}
