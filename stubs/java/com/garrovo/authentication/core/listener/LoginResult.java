// Stand-in for the sign-in callback of the Garrovo sign-in service (see GarrovoAuth.java).
package com.garrovo.authentication.core.listener;

import com.garrovo.authentication.core.entity.User;
import com.garrovo.core.entity.Error;

public abstract class LoginResult {

    public abstract void onSuccess(User user);

    public abstract void onError(Error error);
}
