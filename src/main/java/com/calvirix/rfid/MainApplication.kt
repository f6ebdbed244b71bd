package com.calvirix.rfid

import androidx.multidex.MultiDexApplication

import com.garrovo.core.Garrovo

import io.realm.Realm

class MainApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        Garrovo.getInstance()
            .setAppId(Constant.GARROVO_LAB_APP_ID) /** Id del laboratorio en donde este el proyecto. */

        // Realm must be ready before any activity saves or reads stores and products.
        Realm.init(this)
    }

}
