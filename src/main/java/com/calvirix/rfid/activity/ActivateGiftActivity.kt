/*
 * Gift-assignment screen that lists locally stored categories with their products, lets the user
 * set quantities, then scans an NFC card and sends the chosen products for that card to the
 * server. The items list holds what the adapter shows: each category row followed by its products
 * when that category is open. Quantities live on the product objects in each category's
 * products_pro, which selection and reset both read. Scanning starts in onClickScan, tags reach
 * the NFC helper through onNewIntent, and each tag it emits triggers saveInServer; either outcome
 * dialog clears every quantity and shows the continue button again.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.CategoriesAdapter
import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.entity.Category
import com.calvirix.rfid.entity.Product
import com.calvirix.rfid.nfc.OnDetectNFC
import com.calvirix.rfid.nfc.TagNFC
import com.calvirix.rfid.realm.CategoryRealm
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject

import kotlinx.android.synthetic.main.activity_activate_gift.*

class ActivateGiftActivity : AppCompatActivity() {

    // Set only by loadSavedItems; openCategory, getListProductSelecteds and cleanProducts all read
    // it, so they must run after it.
    lateinit var allCategories: ArrayList<Category>
    var items: ArrayList<RealmObject> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_gift)

        ToolbarHelper(this, R.id.toolbar)
                .withBackButton()
                .withTitle("Realizar pedido")

        // Must be created before setUpServiceRfid subscribes to its tag stream, since the lateinit
        // field throws if read earlier.
        serviceNfc = OnDetectNFC(this)

        MessageBox.getInstance(this).hide()
        setUpServiceRfid()

        setUpViews()
        loadSavedItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // Stops the NFC helper that onClickScan started before navigating back.
                serviceNfc.stop()
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Each new intent is stored as the current one and handed to the NFC helper to resolve.
        serviceNfc.resolveIntent(intent)
    }

    protected lateinit var serviceNfc: OnDetectNFC

    fun setUpServiceRfid() {
        // The stream is subscribed on the io scheduler and observed on the main thread, so accept
        // can update the dialog directly; every emitted tag starts one server request with the
        // current selection.
        serviceNfc.observerDetectTag
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<TagNFC> {
                    override fun accept(t: TagNFC) {
                        MessageBox.getInstance(this@ActivateGiftActivity).setTitle("Se esta procesando la transacción!").show()
                        saveInServer(t)
                    }
                })
    }

    fun saveInServer(tag: TagNFC) {
        try {
            // Only products with quantity above zero are sent; a null card in the callback means
            // failure and shows the server message, otherwise the card number is shown.
            RfidRest().addGifts(tag.cardId, getListProductSelecteds() , object: RfidRest.OnSendOrderComplete {
                override fun onSend(card: Card?, message: String) {
                    if (card == null)
                        errorTransaction(message)
                    else
                        transactionSuccess(card.num.toString())
                }
            })
        } catch (ex: Exception) {
            // An exception thrown while starting the request falls back to the default failure
            // text.
            errorTransaction()
        }
    }

    fun onClickScan(view: View) {
        serviceNfc.start()
        // The button stays hidden until one of the outcome dialogs is dismissed.
        findViewById<Button>(R.id.buttonContinue).visibility = View.GONE
        MessageBox.getInstance(this).setTitle("Escanear tarjeta...").setScaningImage().show()
    }

    fun transactionSuccess(cardId: String) {
        MessageBox.getInstance(this)
                .setTitle("Transacción confirmada!")
                .setText("Se han asignado las cortesias en la tarjeta #" + cardId)
                .setButton("Aceptar")
                .setOnClick(object: View.OnClickListener {
                    override fun onClick(p0: View?) {

                        // Clearing after success means the next scan starts from an empty
                        // selection.
                        cleanProducts()
                        findViewById<Button>(R.id.buttonContinue).visibility = View.VISIBLE

                        MessageBox.getInstance(this@ActivateGiftActivity).hide()
                    }
                })
                .setDoneImage().show()
    }

    fun errorTransaction(message: String = "No se ha podido asignar las cortesias!") {
        MessageBox.getInstance(this)
                .setTitle("Transacción no confirmada!")
                .setText(message)
                .setWarningImage()
                .setButton("Aceptar")
                .setOnClick(object: View.OnClickListener {
                    override fun onClick(p0: View?) {

                        // The failure path also clears the selection, so products must be chosen
                        // again before retrying.
                        cleanProducts()
                        findViewById<Button>(R.id.buttonContinue).visibility = View.VISIBLE

                        MessageBox.getInstance(this@ActivateGiftActivity).hide()
                    }
                }).show()
    }

    fun setUpViews() {
        listView.layoutManager = LinearLayoutManager(this)
    }

    fun loadSavedItems() {
        allCategories = ArrayList(CategoryRealm().fetchAll())

        for(category in allCategories) {
            items.add(category)

            // All later steps read products_pro, not products.
            category.products_pro = ArrayList(category.products)

            // A closed category adds only its header row; its products remain in products_pro.
            if (!category.is_open)
                continue

            for (product in category.products_pro) {
                items.add(product)
            }

        }

        // Minus never goes below zero (1 becomes 0, 0 stays 0) while plus has no upper limit; both
        // refresh the whole list.
        listView.adapter = CategoriesAdapter(items, this, { product: Product ->
            if (product.quantity > 0) {
                product.quantity--
            }

            listView.adapter?.notifyDataSetChanged()
        },
        { product: Product ->
            product.quantity++

            listView.adapter?.notifyDataSetChanged()
        },
        { category: Category ->
            runOnUiThread {
                openCategory(category)
            }
        })
    }

    // Only the category with the matching id flips is_open, so several can be open at once; the
    // rows are rebuilt in the same order loadSavedItems uses.
    fun openCategory(category: Category) {
        items.clear()

        for (c in allCategories) {
            if (c.id == category.id) {
                c.is_open = !c.is_open
            }

            items.add(c)

            if (!c.is_open)
                continue

            for (product in c.products_pro) {
                items.add(product)
            }

        }

        (listView.adapter as CategoriesAdapter).setCategories(items)
    }

    // Walks allCategories in order, so products are returned grouped by category; a product with
    // quantity 3 appears once, holding that quantity.
    fun getListProductSelecteds(): List<Product> {
        val response: MutableList<Product> = arrayListOf()

        // Every category's products_pro counts, so products of a closed category are sent too.
        for (category in allCategories) {
            for (product in category.products_pro) {
                if (product.quantity > 0)
                    response.add(product)
            }
        }

        return response
    }

    fun cleanProducts() {
        // Like selection, the products of every category are reset.
        for (category in allCategories) {
            for (product in category.products_pro) {
                product.quantity = 0
            }
        }
    }

}
