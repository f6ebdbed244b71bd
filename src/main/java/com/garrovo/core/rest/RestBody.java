/*
 * Generic response envelope; RestBodyCallback reads response only when success is true.
 */
package com.garrovo.core.rest;

public class RestBody<T> {

    public T                    response;
    public com.garrovo.core.entity.Error error;
    public boolean              success;
}
