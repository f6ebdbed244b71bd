package com.garrovo.core;

/**
 * Process-wide settings of the Garrovo libraries. The application sets its app id at start.
 */
public class Garrovo {

    private static Garrovo mInstance;

    protected int mAppId;

    public static Garrovo getInstance() {
        if (mInstance == null) {
            mInstance = new Garrovo();
        }
        return mInstance;
    }

    public Garrovo setAppId(int appId) {
        mAppId = appId;
        return this;
    }

}
