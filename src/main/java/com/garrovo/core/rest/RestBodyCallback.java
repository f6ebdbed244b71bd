/*
 * Retrofit callback that unwraps a RestBody and sends each result to one of two abstract hooks.
 * onSuccess gets the payload only when the HTTP call succeeded, a body was parsed and its success
 * flag is true. Otherwise onError receives the body's own error, or a generic code -2 error when
 * there is no body or the request failed.
 */
package com.garrovo.core.rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestBodyCallback<T> implements Callback<RestBody<T>> {

    @Override
    public void onResponse(Call<RestBody<T>> call, Response<RestBody<T>> response) {

        if(response.isSuccessful() && response.body() != null && response.body().success) {
            onSuccess(response.body().response);
        }else{
            // For non-2xx responses Retrofit leaves body() null, so those also take this -2 path.
            if (response.body() == null){
                onError(new com.garrovo.core.entity.Error(-2, "Error Inesperado!"));
            }else{
                onError(response.body().error);
            }
        }
    }

    @Override
    public void onFailure(Call<RestBody<T>> call, Throwable t) {
        onError(new com.garrovo.core.entity.Error(-2, "Error Inesperado!"));
    }

    /**
     * Method called on success.
     * @param response
     */
    public abstract void onSuccess(T response);

    /**
     * Method called on any error.
     * @param error
     */
    public abstract void onError(com.garrovo.core.entity.Error error);

}
