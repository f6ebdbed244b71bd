package com.calvirix.rfid

class Constant {

    companion object {

        /**
         * Base host and a second versioned host for the REST layer.
         */
        const val BASE_URL = "https://api.rfid-events.example/"
        const val BASE_URL_V2 = "https://api-v2.rfid-events.example/"

        /**
         * System property that points both hosts at another server, e.g. "http://127.0.0.1:8080/".
         */
        const val BASE_URL_SETTING = "rfid.base_url"

        /**
         * Passed to Garrovo.setAppId when the application starts.
         */
        const val GARROVO_LAB_APP_ID = 0

    }

}
