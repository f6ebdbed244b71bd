package com.garrovo.core.rest;

import retrofit2.Call;

/**
 * The return type of REST services: a call whose body is the RestBody envelope of T.
 */
public interface RestBodyCall<T> extends Call<RestBody<T>> {

}
