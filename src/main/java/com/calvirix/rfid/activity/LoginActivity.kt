/*
 * Signs the user in with email and password, then checks that the account has a store with RFID
 * enabled before opening the home screen. attemptLogin checks the fields locally and then calls
 * GarrovoAuth. On success, fetchStore asks RfidRest for the store. A null store, or has_rfid other
 * than 1, logs the user out again and shows the reason on the password field. has_rfid equal to 1
 * saves the store, starts the product download, opens HomeActivity and finishes this activity.
 * showProgress swaps the form for a spinner during the requests and is turned off in both the auth
 * error callback and the store callback.
 */
package com.calvirix.rfid.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Category
import com.calvirix.rfid.entity.Store
import com.calvirix.rfid.realm.ProductRealm
import com.calvirix.rfid.realm.StoreRealm
import com.calvirix.rfid.rest.RfidRest
import com.garrovo.authentication.GarrovoAuth
import com.garrovo.authentication.core.entity.User
import com.garrovo.authentication.core.listener.LoginResult
import com.garrovo.helper.ActivityHelper

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The Done action, or IME_NULL as sent for a hardware Enter key, submits the form and
        // returns true to consume the event. Any other action returns false.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        email_sign_in_button.setOnClickListener { attemptLogin() }
    }

    private fun attemptLogin() {

        // Errors from the previous attempt are cleared so only the current problems show.
        email.error = null
        password.error = null

        val emailStr = email.text.toString()
        val passwordStr = password.text.toString()

        var focusView: View? = null
        var cancel = false

        // An empty password is not flagged. A non-empty password must be longer than 4 characters:
        // "abcd" fails and "abcde" passes.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr)) {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel = true
        }

        // The email is checked after the password, so when both are wrong, focusView ends up on
        // the email field.
        if (TextUtils.isEmpty(emailStr)) {
            email.error = getString(R.string.error_field_required)
            focusView = email
            cancel = true
        } else if (!isEmailValid(emailStr)) {
            email.error = getString(R.string.error_invalid_email)
            focusView = email
            cancel = true
        }

        if (cancel) {
            // On cancel, focus goes to the last flagged field and no sign-in request is sent.
            focusView?.requestFocus()
        } else {
            showProgress(true)
            GarrovoAuth.getInstance().signInWithEmailAndPassword(emailStr, passwordStr, object : LoginResult() {
                override fun onSuccess(user: User?) {
                    fetchStore()
                }

                override fun onError(error: com.garrovo.core.entity.Error?) {
                    showProgress(false)
                    // The auth error message is shown under the password field.
                    password.error = error?.message
                    password.requestFocus()
                }
            })
        }
    }

    private fun fetchStore() {

        RfidRest().fetchStore(object : RfidRest.OnGetStoreComplete {
            override fun onLoad(store: Store?) {
                showProgress(false)
                if (store == null) {
                    password.error = "No tienes ninguna cuenta de productor asignada"
                    password.requestFocus()
                    // Signing out here means the user is not left logged in without a usable
                    // store.
                    GarrovoAuth.getInstance().logoutUser()
                } else if (store.has_rfid == 1) {
                    StoreRealm().save(store)
                    // The product download starts just before HomeActivity is opened, and its
                    // callback saves the products.
                    loadAllProducts()
                    ActivityHelper.createInstance(this@LoginActivity, HomeActivity::class.java)
                    // finish closes the login screen once HomeActivity has been started.
                    finish()
                } else {
                    password.error = "No tienes activado las funcionalidades RFID"
                    password.requestFocus()
                    GarrovoAuth.getInstance().logoutUser()
                }
            }
        })

    }

    /**
     * Download all products from server!
     */
    fun loadAllProducts() {
        RfidRest().getProducts(object : RfidRest.OnGetProductComplete {
            override fun onLoad(products: MutableList<Category>) {
                // Each Category is saved through a new ProductRealm, and an empty list saves
                // nothing.
                for (item in products) {
                    val product = ProductRealm()
                    product.save(item)
                }
            }
        })
    }

    private fun isEmailValid(email: String): Boolean {
        // The only rule is that the text contains '@': "a@" passes and "user.example.com" fails.
        return email.contains("@")
    }

    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    private fun showProgress(show: Boolean) {

        // API 13 and above fade the form and spinner, and older versions just switch their
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            login_form.visibility = if (show) View.GONE else View.VISIBLE
            login_form.animate().setDuration(shortAnimTime).alpha(
                    (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Visibility is set again when the fade ends, so the final state matches show
                    // even after the alpha animation.
                    login_form.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            login_progress.visibility = if (show) View.VISIBLE else View.GONE
            login_progress.animate().setDuration(shortAnimTime).alpha(
                    (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    login_progress.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        } else {
            login_progress.visibility = if (show) View.VISIBLE else View.GONE
            login_form.visibility = if (show) View.GONE else View.VISIBLE
        }

    }
}
