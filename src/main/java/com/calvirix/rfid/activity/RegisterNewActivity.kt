/*
 * Registers new NFC cards in a repeating loop around OnRegisterNewCardNFC. A scan start calls
 * execute on the service and hides the register button. Two observables then drive the UI: tag
 * detection shows a processing box, and the transaction result leads to either success or error.
 * On success the device vibrates and the next scan starts a second later, while on error the user
 * must press Aceptar to get the button back. NFC intents that reach onNewIntent are passed to the
 * service, so setUpServiceRfid has to subscribe in onCreate after serviceNfc is built.
 */
package com.calvirix.rfid.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Store
import com.calvirix.rfid.nfc.OnRegisterNewCardNFC
import com.calvirix.rfid.realm.StoreRealm
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

class RegisterNewActivity : AppCompatActivity() {

    /**
     * Loaded from StoreRealm in onCreate and not read anywhere else in this class.
     */
    var mStore: Store? = null

    protected lateinit var serviceNfc: OnRegisterNewCardNFC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_new)

        ToolbarHelper(this, R.id.toolbar)
                .withBackButton()
                .withTitle("Registrar nueva tarjeta")

        mStore = StoreRealm().fetchCurrent()
        serviceNfc = OnRegisterNewCardNFC(this)

        MessageBox.getInstance(this).hide()

        setUpServiceRfid()
    }

    /**
     * setIntent keeps getIntent current before the new intent is handed to the service to resolve.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        serviceNfc.resolveIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // Stops the service before leaving, so scanning does not continue after the activity
            // closes.
            serviceNfc.stop()
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setUpServiceRfid() {
        // Both streams are observed on the main thread because their handlers change views and the
        // MessageBox.
        serviceNfc.observerDetectTag.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tag ->
                    run {
                        MessageBox.getInstance(this)
                                .setTitle("Se esta procesando la transacción!")
                                .show()
                    }
                }

        serviceNfc.observerTransaction.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    run {
                        // Only result 1 counts as success and passes the tag's cardId; any other
                        // value goes to errorTransaction with the result's message.
                        if (result.result == 1) {
                            transactionSuccess(result.tag.cardId)
                        } else {
                            errorTransaction(result.message)
                        }
                    }
                }
    }

    /**
     * Hides the register button while a scan is pending; only errorTransaction makes it visible
     * again.
     */
    fun onClickScan(view: View) {
        serviceNfc.execute(0.0)
        var btnScan = findViewById<Button>(R.id.buttonRegister)
        btnScan.visibility = View.GONE

        MessageBox.getInstance(this)
                .setTitle("Escanear tarjeta...")
                .setScaningImage()
                .show()
    }

    /**
     * Same steps as onClickScan but without a View, so both the dialog button and the timer can
     * call it.
     */
    fun onClickScan2() {
        serviceNfc.execute(0.0)
        var btnScan = findViewById<Button>(R.id.buttonRegister)
        btnScan.visibility = View.GONE

        MessageBox.getInstance(this)
                .setTitle("Escanear tarjeta...")
                .setScaningImage()
                .show()
    }

    fun transactionSuccess(cardId: String) {
        // vibrate(500) buzzes for 500 ms to confirm the card was registered.
        var vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(500)

        MessageBox.getInstance(this)
                .setTitle("Transacción confirmada!")
                .setText("Se ha registrado la tarjeta #" + cardId)
                .setButton("Aceptar")
                .setOnClick(View.OnClickListener { view -> onClickScan2() })
                .setDoneImage()
                .show()

        // Start scanning the next card after a second
        Timer().schedule(object : TimerTask() {
            // TimerTask runs on the Timer's own thread, so runOnUiThread is needed before touching
            // views. Both this timer and the Aceptar button call onClickScan2.
            override fun run() {
                runOnUiThread(Runnable {
                    onClickScan2()
                })
            }
        }, 1000)
    }

    /**
     * Aceptar shows the register button again and hides the box, which leaves the next scan to the
     * user instead of restarting it automatically.
     */
    fun errorTransaction(message: String) {

        MessageBox.getInstance(this)
                .setTitle("Transacción no confirmada!")
                .setText(message)
                .setWarningImage()
                .setButton("Aceptar").setOnClick(View.OnClickListener {
                    val btnScan = this@RegisterNewActivity.findViewById<Button>(R.id.buttonRegister)
                    btnScan.visibility = View.VISIBLE

                    MessageBox.getInstance(this@RegisterNewActivity).hide()
                }).show()
    }
}
