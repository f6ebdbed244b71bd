package com.garrovo.core.rest;

import retrofit2.CallAdapter;

/**
 * Pins Retrofit's CallAdapter so RestBody responses are adapted into RestBodyCall.
 */
public interface RestBodyCallAdapter extends CallAdapter<RestBody<?>, RestBodyCall> {

}
