/*
 * Runs a collect-money screen: the user enters an amount, an OnCollectMoneyNFC service performs
 * the card transaction, and a successful result is stored locally and sent to the server. onCreate
 * builds the service and subscribes to its two streams before any scan. onClickScan then starts a
 * scan with the parsed amount, and onNewIntent feeds each delivered tag intent to the service. The
 * tag-detected stream shows a processing message, and the transaction stream leads to saveInServer
 * or errorTransaction. Each result dialog's button clears the amount and shows the continue button
 * again.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.entity.Move
import com.calvirix.rfid.nfc.OnCollectMoneyNFC
import com.calvirix.rfid.nfc.TagNFC
import com.calvirix.rfid.realm.MoveRealm
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CollectMoneyActivity : AppCompatActivity()
{
    protected lateinit var serviceNfc: OnCollectMoneyNFC

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_collect_money)

        ToolbarHelper(this, R.id.toolbar)
            .withBackButton()
            .withTitle("Cobrar dinero")

        serviceNfc = OnCollectMoneyNFC(this)
        MessageBox.getInstance(this).hide()
        setUpServiceRfid()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        if (item != null && item.itemId == android.R.id.home) {
            // The NFC service is stopped only for the toolbar back arrow, and the call still falls
            // through to super.
            this.serviceNfc.stop()
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        serviceNfc.resolveIntent(intent)
    }

    fun setUpServiceRfid() {

        // Both streams are observed on the main thread because their handlers update the
        // MessageBox.
        serviceNfc.observerDetectTag
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tag ->
                MessageBox.getInstance(this)
                    .setTitle("Se esta procesando la transacción!")
                    .show()
            }

        serviceNfc.observerTransaction
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if(result.result == 1){
                    saveInServer(result.tag)
                }else{
                    errorTransaction(result.message)
                }
            }
    }

    fun onClickScan(view: View) {

        val editAmount = findViewById<EditText>(R.id.amountText)
        // Text such as "12.5" gives 12.5, while empty text or "12,5" gives null, so no scan starts
        // and the screen is left unchanged.
        val amount = editAmount.text.toString().toDoubleOrNull() ?: return

        this.serviceNfc.execute(amount)

        val btnContinue = findViewById<Button>(R.id.buttonContinue)
        // The continue button stays hidden until one of the result dialogs is dismissed.
        btnContinue.visibility = View.GONE

        MessageBox.getInstance(this)
            .setTitle("Escanear tarjeta...")
            .setScaningImage()
            .show()
    }

    fun saveInServer(tag: TagNFC) {

        try {

            // The amount passed to execute, which is what was taken from the card.
            val amount = serviceNfc.mAmount

            val move = Move.newForCollect(tag.cardId, amount)

            val realm = MoveRealm()
            // The local save happens before the request is made, and nothing here undoes it when
            // the request later reports failure.
            realm.save(move)

            RfidRest().collectMoney(move, object : RfidRest.OnCollectMoneyComplete{
                override fun onCollect(card: Card?) {
                    // A null card is treated as a server failure and shows the default error text.
                    if(card == null){
                        errorTransaction()
                    }else{
                        val num = card.num.toString()
                        val editAmount = findViewById<EditText>(R.id.amountText)
                        // The dialog shows the amount as it is currently typed in the field, not
                        // the numeric mAmount.
                        val amount = editAmount.text.toString()
                        transactionSuccess(num, amount)
                    }
                }
            })


        }catch (ex: Exception){
            // Only exceptions thrown while building, saving or sending the move end up here;
            // failures reported later through the callback go through the null-card branch
            // instead.
            errorTransaction()
        }
    }

    fun cleanAmount() {
        val editAmount = findViewById<EditText>(R.id.amountText)
        editAmount.setText("")
    }

    fun transactionSuccess(cardId: String, amount: String) {

        MessageBox.getInstance(this)
            .setTitle("Transacción confirmada!")
            .setText("Se ha cobrado $"+amount+" en la tarjeta #"+cardId)
            .setButton("Aceptar")
            .setOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cleanAmount()
                    val btnContinue = findViewById<Button>(R.id.buttonContinue)
                    btnContinue.visibility = View.VISIBLE
                    MessageBox.getInstance(this@CollectMoneyActivity).hide()
                }
            })
            .setDoneImage()
            .show()
    }

    fun errorTransaction(message: String = "No se ha podido cobrar el dinero!") {

        MessageBox.getInstance(this)
            .setTitle("Transacción no confirmada!")
            .setText(message)
            .setWarningImage()
            .setButton("Aceptar")
            .setOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cleanAmount()
                    val btnContinue = findViewById<Button>(R.id.buttonContinue)
                    btnContinue.visibility = View.VISIBLE

                    MessageBox.getInstance(this@CollectMoneyActivity).hide()
                }
            }).show()
    }

}
