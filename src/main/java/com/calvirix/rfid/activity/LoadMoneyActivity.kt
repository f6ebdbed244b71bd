/*
 * Lets the user load a cash amount onto a card and then records the load locally and on the
 * server. onClickScan passes the typed amount to serviceNfc and hides the continue button.
 * setUpServiceRfid subscribes to two streams of serviceNfc: a detected tag shows a processing
 * dialog, and a transaction result of 1 leads to saveInServer while any other result leads to
 * errorTransaction. saveInServer builds a Move, saves it through MoveRealm and posts it with
 * typeTwo, which follows the switch. Both result dialogs clear the amount and show the continue
 * button again, ready for the next load.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.entity.Move
import com.calvirix.rfid.nfc.OnLoadMoneyNFC
import com.calvirix.rfid.nfc.TagNFC
import com.calvirix.rfid.realm.MoveRealm
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_load_money.*

class LoadMoneyActivity : AppCompatActivity() {

    // Assigned in onCreate before setUpServiceRfid subscribes to it, so any use before onCreate
    // throws because it is lateinit.
    protected lateinit var serviceNfc : OnLoadMoneyNFC
    // Holds 1 while switchType is checked and 0 otherwise, and is sent as the string "1" or "0" in
    // saveInServer.
    protected var typeTwo : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_money)
        ToolbarHelper(this, R.id.toolbar).withBackButton().withTitle("Cargar dinero en efectivo")

        this.serviceNfc = OnLoadMoneyNFC(this)
        // Clears any dialog still showing on the MessageBox instance for this activity.
        MessageBox.getInstance(this).hide()
        // This must come after serviceNfc is assigned, because it subscribes to that object's
        // streams.
        setUpServiceRfid()

        // The listener ignores its arguments and reads isChecked, so it also runs when
        // onChangeType flips the switch in code.
        switchType.setOnCheckedChangeListener { _, _ ->
            if (switchType.isChecked) {
                typeTwo = 1
            } else {
                typeTwo = 0
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // Only the toolbar home button stops serviceNfc before going back.
            serviceNfc.stop()
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent, and resolveIntent then hands that
        // intent to serviceNfc.
        setIntent(intent)
        serviceNfc.resolveIntent(intent)
    }

    fun setUpServiceRfid() {

        // The streams are observed on the main thread because the handlers update MessageBox
        // views.
        serviceNfc.observerDetectTag.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    MessageBox.getInstance(this)
                            .setTitle("Se esta procesando la transacción!")
                            .show()
                }

        serviceNfc.observerTransaction.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A result of exactly 1 counts as success, and any other value shows the error
                    // dialog.
                    if(it.result == 1) {
                        saveInServer(it.tag)
                    } else {
                        errorTransaction()
                    }
                }

    }

    fun onClickScan(view: View) {
        // If the text is not a number, the Elvis return leaves before execute. For example, "" or
        // "abc" gives null and the button stays visible, while "12.5" sends 12.5.
        this.serviceNfc.execute(amountText.text.toString().toDoubleOrNull() ?: return)
        this.buttonContinue.visibility = View.GONE

        MessageBox.getInstance(this)
                .setTitle("Escanear tarjeta...")
                .setScaningImage()
                .show()
    }

    fun saveInServer(tag : TagNFC) {
        try {
            // The amount given to execute, which is what was written to the card.
            val amount = serviceNfc.mAmount
            val move = Move.newForLoad(tag.cardId, amount)

            // The move is stored locally before the server request is made.
            MoveRealm().save(move)
            RfidRest().loadMoney(move, typeTwo.toString(), object : RfidRest.OnLoadMoneyComplete {
                override fun onLoad(card: Card?) {
                    // A null card from the server counts as a failed load.
                    if(card == null) {
                        errorTransaction()
                    } else {
                        // The success dialog shows the card number returned by the server, not
                        // tag.cardId.
                        transactionSuccess(card.num.toString(),amount)
                    }
                }

            })
        } catch (ex : Exception) {
            // Any exception while building, saving or posting the move shows the same error dialog
            // as a null card.
            errorTransaction()
        }
    }

    fun cleanAmount() {
        amountText.setText("")
    }

    // Because amount is a Double, 50.0 with cardId "12" shows "Se ha acreditado $50.0 en la
    // tarjeta #12".
    fun transactionSuccess(cardId : String,amount : Double) {
        MessageBox.getInstance(this)
                .setTitle("Transacción confirmada!")
                .setText("Se ha acreditado $"+amount+" en la tarjeta #"+cardId)
                .setButton("Aceptar")
                .setOnClick(View.OnClickListener {
                    cleanAmount()
                    buttonContinue.visibility = View.VISIBLE
                    MessageBox.getInstance(this).hide()
                })
                .setDoneImage()
                .show()
    }

    fun errorTransaction() {
        MessageBox.getInstance(this)
                .setTitle("Transacción no confirmada!")
                .setText("No se ha podido acreditar el dinero!")
                .setWarningImage()
                .setButton("Aceptar")
                .setOnClick(View.OnClickListener {
                    cleanAmount()
                    buttonContinue.visibility = View.VISIBLE
                    MessageBox.getInstance(this).hide()
                })
                .show()
    }

    // Flipping the switch here triggers the listener set in onCreate, and that listener updates
    // typeTwo.
    fun onChangeType(view: View) {
        this.switchType.isChecked = !this.switchType.isChecked
    }

}
