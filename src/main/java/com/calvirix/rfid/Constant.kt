package com.calvirix.rfid

class Constant {

    companion object {

        /**
         * Base host and a second versioned host for the REST layer.
         */
        const val BASE_URL = "https://api.rfid-events.example/"
        const val BASE_URL_V2 = "https://api-v2.rfid-events.example/"

        /**
         * Passed to Garrovo.setAppId when the application starts.
         */
        const val GARROVO_LAB_APP_ID = 0

    }

}
