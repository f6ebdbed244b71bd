/*
 * Startup screen that, when a user is already signed in, starts two independent requests: one gets
 * the Firebase messaging token and registers it through the REST client, the other fetches the
 * store, saves it locally and only then pulls the product list into local storage. Their
 * completion order is not fixed, and a null store stops the product load. The onCompleted override
 * picks the login or home screen from whoever is signed in at the moment it runs, not from the
 * earlier check.
 */
package com.calvirix.rfid

import android.os.Bundle

import com.calvirix.rfid.activity.HomeActivity
import com.calvirix.rfid.activity.LoginActivity
import com.calvirix.rfid.entity.Store
import com.calvirix.rfid.realm.ProductRealm
import com.calvirix.rfid.realm.StoreRealm
import com.calvirix.rfid.rest.RfidRest
import com.google.firebase.messaging.FirebaseMessaging
import com.garrovo.authentication.GarrovoAuth
import com.garrovo.helper.ActivityHelper
import com.garrovo.helper.activity.SplashBaseActivity

class SplashActivity: SplashBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val user = GarrovoAuth.getInstance().currentUser
        if (user != null) {
            val token = FirebaseMessaging.getInstance().token
            token.addOnCompleteListener { task ->
                if (!task.isSuccessful)
                    // A failed token fetch only skips device registration; the store fetch below
                    // starts either way.
                    return@addOnCompleteListener

                // Get new Instance ID token
                val mToken = task.result
                RfidRest().registerDevice(mToken)
            }

            RfidRest().fetchStore(object: RfidRest.OnGetStoreComplete {
                override fun onLoad(store: Store?) {
                    if (store != null) {
                        StoreRealm().save(store)
                        loadAllProducts()
                    }
                }
            })
        }
    }

    fun loadAllProducts() {
        // Each element of the returned list is saved through its own new ProductRealm instance.
        RfidRest().getProducts { list ->
            for (category in list) {
                val categoryR = ProductRealm()
                categoryR.save(category)
            }
        }
    }

    override fun onCompleted() {
        val user = GarrovoAuth.getInstance().currentUser

        if (user == null) {
            ActivityHelper.createInstance(this, LoginActivity::class.java)
        } else {
            ActivityHelper.createInstance(this, HomeActivity::class.java)
        }
    }

}
