/*
 * Lets staff redeem the gifts stored on an RFID card. Once a card is scanned, its gifts are
 * fetched through RfidRest and each gift's product is listed with minus and plus controls; the
 * continue button then sends the chosen products as a gift order. Control runs from onScanCard
 * through the getGifts callback into loadItems, then from onClickSend through the sendOrderGifts
 * callback into a success or error box, and every box button leads back to scaningMessage. The
 * mIsScanning flag is set when a scan starts and is cleared only by scaningMessage. The gifts list
 * holds the allowed counts, while items holds their products, whose quantity the user edits.
 */
package com.calvirix.rfid.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.ProductAdapter
import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.entity.Gift
import com.calvirix.rfid.entity.Product
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

class GiftsActivity : BaseRfidActivity() {

    /**
     * Gifts from the last card lookup; each gift's quantity is the upper bound that
     * getQuantityFree gives the plus control.
     */
    var gifts : ArrayList<Gift> = ArrayList()
    /**
     * Products shown in the list, rebuilt from gifts by loadItems; their quantity fields decide
     * what onClickSend sends.
     */
    var items : ArrayList<Product> = ArrayList()
    /**
     * Card of the last answered lookup, used by onClickSend; empty until a lookup answers.
     */
    var cardId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gifts)
        ToolbarHelper(this, R.id.toolbar)
            .withBackButton()
            .withTitle("Cortesias")
        setUpRfid()
        setUpViews()
        // gifts is still empty at this point, so the list starts with no rows.
        loadItems()
    }

    override fun onResume() {
        super.onResume()
        // A scan is still being handled, and re-enabling RFID with the scan prompt would replace
        // its processing dialog.
        if (mIsScanning) {
            return
        }
        enableRfid()
        scaningMessage()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onScanCard(uniqueId: String, cardId: String) {
        mIsScanning = true
        openSendDialog()
        RfidRest().getGifts(cardId, object : RfidRest.OnGetGiftsComplete {
            override fun onLoad(list: List<Gift>) {
                // Stored only when the lookup answers, so onClickSend uses the card whose gifts
                // were fetched.
                this@GiftsActivity.cardId = cardId
                // With no gifts the continue button is hidden, so nothing can be sent for this
                // card.
                if (list.count() == 0) {
                    emptyList()
                    val button = findViewById(R.id.btnContinue) as Button
                    button.visibility = View.GONE
                } else {
                    // A new ArrayList gives the activity its own mutable list of the returned
                    // gifts.
                    gifts = ArrayList(list)
                    loadItems()
                    MessageBox.getInstance(this@GiftsActivity)
                        .hide()

                    val button = findViewById(R.id.btnContinue) as Button
                    button.visibility = View.VISIBLE

                }
            }
        })
    }

    fun onClickSend(view: View) {
        val list = getListProductSelecteds()
        RfidRest().sendOrderGifts(this.cardId, list, object : RfidRest.OnSendOrderComplete {
            override fun onSend(card: Card?, message: String) {
                // Hidden for either outcome, so the same selection cannot be sent again before the
                // next scan.
                val button = findViewById(R.id.btnContinue) as Button
                button.visibility = View.GONE
                // A null card marks a failed order, and message is then shown in the error box.
                if (card == null) {
                    errorTransaction(message)
                } else {
                    transactionSuccess()
                }
            }
        })
    }

    fun transactionSuccess() {
        MessageBox.getInstance(this)
            .setTitle("Transacción confirmada!")
            .setText("Se han descontado las cortesias")
            .setButton("Escanear de nuevo")
            .setOnClick(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    scaningMessage()
                }
            })
            .setDoneImage()
            .show()
    }

    fun openSendDialog() {
        MessageBox.getInstance(this)
            .setTitle("Se esta procesando la transacción!")
            .show()
    }

    fun emptyList() {
        MessageBox.getInstance(this)
            .setTitle("Busqueda realizada!")
            .setText("No se han encontrado Cortesias en esta Tarjeta!")
            .setWarningImage()
            .setButton("Volver a Escanear")
            .setOnClick(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    scaningMessage()
                }
            })
            .show()
    }

    fun scaningMessage() {
        val button = findViewById(R.id.btnContinue) as Button
        button.visibility = View.GONE

        MessageBox.getInstance(this)
            .setTitle("Escanear tarjeta...")
            .setScaningImage()
            .show()
        // Cleared after the prompt is shown, so onResume again treats the activity as waiting for
        // a card.
        mIsScanning = false
    }

    fun errorTransaction(message: String) {
        MessageBox.getInstance(this)
            .setTitle("Transacción no confirmada!")
            .setText(message)
            .setButton("Reintentar")
            .setWarningImage()
            .setOnClick(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    scaningMessage()
                }
            })
            .show()
    }

    fun setUpViews() {
        val view = findViewById(R.id.listView) as RecyclerView
        val layoutManager = LinearLayoutManager(this)
        view.layoutManager = layoutManager
    }

    /**
     * Rebuilds items from gifts and attaches a new adapter whose first lambda lowers and second
     * raises a product's quantity, each followed by a full list refresh.
     */
    fun loadItems() {
        items.clear()
        for (gift in gifts) {
            items.add(gift.product)
        }
        val view = findViewById(R.id.listView) as RecyclerView
        view.adapter = ProductAdapter(items, this, { p: Product ->
            if (p.quantity > 0) {
                p.quantity -= 1
            }

            val listView = findViewById(R.id.listView) as RecyclerView
            listView.adapter?.notifyDataSetChanged()
        }, { p: Product ->
            // Never exceed the quantity granted by the card's gifts
            if (p.quantity < getQuantityFree(p)) {
                p.quantity += 1
            }

            val listView = findViewById(R.id.listView) as RecyclerView
            listView.adapter?.notifyDataSetChanged()
        })
    }

    /**
     * Returns the quantity of the first gift whose product_id matches, or 0 when none does; a
     * matching gift of 3 lets the plus control count up to 3.
     */
    fun getQuantityFree(product: Product): Int {
        gifts.forEach { gift ->
            if (gift.product_id == product.id) {
                return gift.quantity
            }
        }
        return 0
    }

    /**
     * Keeps only products with a quantity above zero; quantities 2, 0 and 1 give a list of two
     * products.
     */
    fun getListProductSelecteds(): List<Product> {
        val list = ArrayList<Product>()
        items.forEach {
            if (it.quantity > 0) {
                list.add(it)
            }
        }
        return list
    }

    fun cleanProducts() {
        items.forEach { it ->
            it.quantity = 0
        }
    }

}
