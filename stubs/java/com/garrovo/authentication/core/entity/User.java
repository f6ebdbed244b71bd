// Stand-in for the signed-in user of the Garrovo sign-in service (see GarrovoAuth.java).
package com.garrovo.authentication.core.entity;

public class User {

    private final String mAccessToken;

    public User(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
