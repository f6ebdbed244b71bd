// Stand-in for the Garrovo sign-in service (com.garrovo.authentication), which cannot be had here:
// not a rebuilt service. Any email signs in, and the email is the user's access token, which the
// backend stand-in (stubs/host) maps to an account. The signed-in user lasts for the process.
package com.garrovo.authentication;

import com.garrovo.authentication.core.entity.User;
import com.garrovo.authentication.core.listener.LoginResult;

public class GarrovoAuth {

    private static GarrovoAuth mInstance;

    private User mCurrentUser;

    public static GarrovoAuth getInstance() {
        if (mInstance == null) {
            mInstance = new GarrovoAuth();
        }
        return mInstance;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public void signInWithEmailAndPassword(String email, String password, LoginResult result) {
        mCurrentUser = new User(email);
        result.onSuccess(mCurrentUser);
    }

    public void logoutUser() {
        mCurrentUser = null;
    }
}
