package com.calvirix.rfid.rest;

import com.garrovo.authentication.GarrovoAuth;
import com.garrovo.authentication.core.entity.User;
import com.garrovo.core.rest.RestBuilder;

/**
 * Same as FVBaseRest, but its base URL points at the second API host.
 */
public class FVBaseRestV2 extends RestBuilder {

    @Override
    public String getBaseUrl() {
        return "https://calvirix-api.uc.r.appspot.com/";
    }

    /**
     * Returns an empty string rather than null when nobody is signed in.
     */
    public String getAccessToken() {
        User user = GarrovoAuth.getInstance().getCurrentUser();
        if (user == null) {
            return "";
        }
        return user.getAccessToken();
    }

}
