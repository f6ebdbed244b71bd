package com.garrovo.core.rest;

import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This is a base class for build RestInstances. Provides a retrofit initialized instance
 * and methods to be overridden for customization.
 */
public abstract class RestBuilder {

    /**
     * This runs while the base class is being constructed, before any subclass field initializer
     * or constructor body. getBaseUrl and createConverterFactory overrides must not read subclass
     * fields. Retrofit requires the base URL to end in "/".
     */
    protected Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(new RestBodyConverterFactory())
            .addConverterFactory(createConverterFactory())
            .addCallAdapterFactory(new RestBodyCallAdapterFactory())
            .build();

    public <S> S createService(Class<S> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    /**
     * This method must return the base url so it can build the correct retrofit instance.
     * @return The base url.
     */
    public abstract String getBaseUrl();

    /**
     * Creates the converter factory, with a Gson that parses dates through DateDeserializer.
     */
    public GsonConverterFactory createConverterFactory() {
        // Only Date fields get the custom deserializer. All other types use Gson's defaults.
        return GsonConverterFactory.create(
                new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create());
    }

}
