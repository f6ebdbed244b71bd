package com.garrovo.core.entity;

/**
 * The error of a RestBody envelope: {"code": ..., "message": ...}.
 */
public class Error {

    public int code;

    public String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
