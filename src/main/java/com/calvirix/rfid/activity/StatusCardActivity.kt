/*
 * Lets the user scan a card and shows that card's status from the server in a MessageBox. onCreate
 * builds the NFC service and subscribes to its detected-tag stream. onResume starts the service
 * and shows the scanning prompt, and onNewIntent hands each delivered intent to the service. Each
 * detected tag goes to transactionSuccess, which shows a loading box and calls
 * RfidRest.statusCard, then shows either the card's number and amount or an error box with a retry
 * button. All methods share the lateinit serviceNfc, so it must be assigned in onCreate before any
 * of them runs.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.nfc.OnCollectMoneyNFC
import com.calvirix.rfid.nfc.OnDetectNFC
import com.calvirix.rfid.nfc.TagNFC
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StatusCardActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var serviceNfc: OnDetectNFC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_card)
        ToolbarHelper(this, R.id.toolbar)
            .withBackButton()
            .withTitle("Ver estado tarjeta")
        // Must come before setUpServiceRfid, which subscribes to observerDetectTag on this
        // instance.
        serviceNfc = OnCollectMoneyNFC(this)
        // Starts with the box hidden; onResume then shows the scanning prompt.
        MessageBox.getInstance(this).hide()
        setUpServiceRfid()

    }

    override fun onResume() {
        super.onResume()
        // The button is passed only to fill onClickScan's View parameter, which it never reads.
        // Scanning restarts on every resume, including on returning from another screen.
        val button: Button = findViewById(R.id.messageBoxButton)
        this.onClickScan(button)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                android.R.id.home -> {
                    // Stops the NFC service before leaving, so scanning ends with the screen.
                    this.serviceNfc.stop()
                    onBackPressed()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the latest intent before it is handed to the NFC service
        // for reading.
        setIntent(intent)
        this.serviceNfc.resolveIntent(intent)
    }

    public fun setUpServiceRfid(){
        // Results are observed on the main thread because transactionSuccess updates views.
        serviceNfc.observerDetectTag.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<TagNFC> {
                override fun accept(nfc: TagNFC) {
                    transactionSuccess(nfc)
                }
            })
    }

    /**
     * Starts the service first, then shows the prompt; the view argument is not used.
     */
    public fun onClickScan(view: View){
        this.serviceNfc.start()
        MessageBox.getInstance(this)
            .setTitle("Escanear tarjeta...")
            .setScaningImage()
            .show()
    }

    /**
     * Shows a loading box, then asks RfidRest.statusCard for the card by uniqueId and cardId. A
     * non-null Card shows its number and amount, e.g. num 12 and amount 50 give "Tarjeta: #12 -
     * Monto actual: $50"; a null Card shows errorTransaction.
     */
    public fun transactionSuccess(card: TagNFC){
        MessageBox.getInstance(this)
            .setTitle("Se esta procesando la transacción!")
            .setLoadingImage()
            .show()

        RfidRest().statusCard(card.uniqueId, card.cardId, object: RfidRest.OnLoadMoneyComplete {
            override fun onLoad(card: Card?) {
                if(card != null){
                    MessageBox.getInstance(this@StatusCardActivity)
                        .setTitle("Transacción confirmada!")
                        .setText("Tarjeta: #"+card.num+" - Monto actual: $"+card.amount)
                        .setButton("Escanear de nuevo")
                        .setDoneImage()
                        .setOnClick(object : View.OnClickListener{
                            // Only restores the scanning prompt; unlike onClickScan it does not
                            // call serviceNfc.start.
                            override fun onClick(view: View) {
                                scaningMessage()
                            }

                        })
                        .show()
                }else{
                    errorTransaction()
                }
            }
        })
    }

    /**
     * Changes the message only and leaves the NFC service as it is.
     */
    public fun scaningMessage(){
        MessageBox.getInstance(this)
            .setTitle("Escanear tarjeta...")
            .setScaningImage()
            .show()
    }

    /**
     * Shown when statusCard delivers a null Card; its retry button returns to the scanning prompt.
     */
    public fun errorTransaction (){
        MessageBox.getInstance(this)
            .setTitle("Transacción no confirmada!")
            .setText("No se ha podido leer la tarjeta!")
            .setButton("Reintentar")
            .setWarningImage()
            .setOnClick(object: View.OnClickListener{
                override fun onClick(view: View) {
                    scaningMessage()
                }
            })
            .show()
    }




}
