package com.calvirix.rfid.rest;

import com.garrovo.authentication.GarrovoAuth;
import com.garrovo.authentication.core.entity.User;
import com.garrovo.core.rest.RestBuilder;

/**
 * Base client on the api.calvirix.com host.
 */
public class FVBaseRest extends RestBuilder {

    @Override
    public String getBaseUrl() {
        return "https://api.calvirix.com/";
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
