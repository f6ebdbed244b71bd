package com.calvirix.rfid.rest;

import com.calvirix.rfid.Constant;
import com.garrovo.authentication.GarrovoAuth;
import com.garrovo.authentication.core.entity.User;
import com.garrovo.core.rest.RestBuilder;

/**
 * Base client on the host of Constant.BASE_URL, or the one the BASE_URL_SETTING property names.
 */
public class FVBaseRest extends RestBuilder {

    @Override
    public String getBaseUrl() {
        return System.getProperty(Constant.BASE_URL_SETTING, Constant.BASE_URL);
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
