/*
 * Builds an order from locally stored categories and products, lets the user change quantities in
 * a collapsible list, then charges the order to a scanned NFC card. onCreate creates the NFC
 * service, subscribes to its tag detections, then loads categories from Realm into one flat list
 * of category headers and products for CategoriesAdapter. Quantities live on the Product objects
 * in each category's products_pro list, and totals, selection and clearing all walk those lists.
 * Scanning is started here only from onClickScan, and each detected tag sends the order; the
 * result dialog's button clears the quantities and shows the continue button again.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.CategoriesAdapter
import com.calvirix.rfid.entity.Category
import com.calvirix.rfid.entity.Product
import com.calvirix.rfid.nfc.OnDetectNFC
import com.calvirix.rfid.nfc.TagNFC
import com.calvirix.rfid.realm.CategoryRealm
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject

class OrderActivity : AppCompatActivity() {

    protected lateinit var serviceNfc: OnDetectNFC
    /**
     * Flat list that the adapter shows, mixing Category and Product entries: each category is
     * followed by its products only while it is open.
     */
    var items: ArrayList<RealmObject> = ArrayList()
    /**
     * Set in loadSavedItems; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allCategories: ArrayList<Category>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        ToolbarHelper(this, R.id.toolbar)
                .withBackButton()
                .withTitle("Realizar pedido")

        // The service must exist before setUpServiceRfid subscribes to its observerDetectTag.
        serviceNfc = OnDetectNFC(this)
        MessageBox.getInstance(this).hide()
        setUpServiceRfid()
        setUpViews()
        // setUpViews runs first so the RecyclerView has its layout manager before loadSavedItems
        // attaches the adapter.
        loadSavedItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null && item.itemId == android.R.id.home) {
            // Scanning is stopped before leaving through the toolbar's back button.
            serviceNfc.stop()
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Tag intents arrive here; setIntent keeps getIntent on the latest one before the intent
        // is handed to serviceNfc.
        setIntent(intent)
        serviceNfc.resolveIntent(intent)
    }

    //Instancia base del servicio de NFC
    fun setUpServiceRfid() {
        // Each tag emitted is handled on the main thread: the processing dialog is shown, then the
        // order is sent with the tag's cardId.
        serviceNfc.observerDetectTag
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ tag ->
                    MessageBox.getInstance(this).setTitle("Se esta procesando la transacción!").show()
                    saveInServer(tag)
                }
    }

    //Guarda la transaccion en el servidor
    fun saveInServer(tag: TagNFC) {

        try {
            var listProductSelecteds = getListProductSelecteds()

            var rfidRest = RfidRest()

            // A null card in the callback means the charge failed, and the server's message is
            // shown; otherwise the card number is shown with the amount.
            rfidRest.sendOrder(tag.cardId, listProductSelecteds, RfidRest.OnSendOrderComplete { card, message ->
                if (card == null) {
                    errorTransaction(message)
                } else {
                    // The amount is computed when the callback runs, and quantities are still set
                    // then, because cleanProducts waits for the dialog's Aceptar button.
                    transactionSuccess(card.num.toString(), getAmount().toString())
                }
            })


        } catch (ex: Exception) {

        }

    }

    fun getAmount(): Double {
        var total = 0.0
        // Every selected product counts, closed categories included. For example, 2 × 3.5 +
        // 1 × 4.0 gives 11.0.
        for (item in getListProductSelecteds()) {
            total += (item.quantity.toDouble() * item.price)
        }
        return total
    }

    //Click del boton escanear
    fun onClickScan(view: View) {
        serviceNfc.start()
        val button = findViewById<Button>(R.id.buttonContinue)
        // Hidden while a scan is pending; both result dialogs make it visible again.
        button.visibility = View.GONE
        MessageBox.getInstance(this).setTitle("Escanear tarjeta...").setScaningImage().show()
    }

    //Operacion completada con existo
    fun transactionSuccess(cardId: String, amount: String) {
        MessageBox.getInstance(this).setTitle("Transacción confirmada!")
                .setText("Se ha cobrado $"+amount+" en la tarjeta #"+cardId)
                .setButton("Aceptar")
                .setOnClick(View.OnClickListener {
                    cleanProducts()
                    val button = findViewById<Button>(R.id.buttonContinue)
                    button.visibility = View.VISIBLE
                    MessageBox.getInstance(this).hide()
                })
                .setDoneImage().show()
    }

    //Operacion completada sin éxito
    fun errorTransaction(message: String = "No se ha podido cobrar el dinero!") {
        MessageBox.getInstance(this).setTitle("Transacción no confirmada!")
                .setText(message)
                .setWarningImage()
                .setButton("Aceptar")
                .setOnClick(View.OnClickListener {
                    // Quantities are cleared on failure too, so the order must be built again.
                    cleanProducts()
                    val button = findViewById<Button>(R.id.buttonContinue)
                    button.visibility = View.VISIBLE
                    MessageBox.getInstance(this).hide()
                }).show()
    }

    //Instancia inicial de la vista
    fun setUpViews() {

        val listView   = findViewById<RecyclerView>(R.id.listView)
        val layoutManager = LinearLayoutManager(this)

        listView.layoutManager = layoutManager
    }

    //Carga los items desde la base de datos
    fun loadSavedItems(){
        allCategories = ArrayList(CategoryRealm().fetchAll())

        for(cat in allCategories){
            items.add(cat)
            // products_pro is filled for every category, closed ones included, before the skip
            // below; openCategory, calculateTotal, getListProductSelecteds and cleanProducts all
            // read it.
            cat.products_pro = ArrayList(cat.products)

            if(!cat.is_open) {
                continue
            }

            for(pro in cat.products_pro){
                items.add(pro)
            }

        }

        val listView = findViewById<RecyclerView>(R.id.listView)
        val adapter = CategoriesAdapter(items
                ,this
                ,{ item -> //ClickMenosListener
                    if(item.quantity > 0){
                        item.quantity--
                    }
                    calculateTotal()
                }
                ,{ item -> //ClickPlusListener
                    item.quantity++
                    calculateTotal()
                }
                ,{ item -> //ClickCategoryListener
                    this@OrderActivity.runOnUiThread(Runnable {
                        openCategory(item)
                    })
                }

        )


        listView.adapter = adapter


    }

    fun openCategory(category: Category) {


        // The list is rebuilt from scratch, flipping only the clicked category. With A open and B
        // closed, clicking B gives A, A's products, B, B's products.
        items.clear()
        for(cat in allCategories){


            if(cat.id.equals(category.id)){
                cat.is_open = !cat.is_open
            }

            items.add(cat)

            if(!cat.is_open) {
                continue
            }

            for(pro in cat.products_pro){
                items.add(pro)
            }

        }

        val listView = findViewById<RecyclerView>(R.id.listView)
        (listView.adapter as CategoriesAdapter).setCategories(items)
    }

    //Recarga las categorias
    fun reloadItems(){


        // Rebuilds the list with the current open states and toggles nothing, taking each open
        // category's products from cat.products.
        items.clear()
        for(cat in allCategories){
            System.out.println("Llego category: " + cat.title + " - is open: "+cat.is_open)
            items.add(cat)

            if(!cat.is_open) {
                continue
            }

            for(pro in cat.products){
                items.add(pro)
            }

        }


        val listView = findViewById<RecyclerView>(R.id.listView)
        (listView.adapter as CategoriesAdapter).setCategories(items)
    }

    //Recalcula el total
    fun calculateTotal() {

        var mTotal = 0.0
        var mCantProduc : Int = 0

        // Only Category entries are summed, each over all its products_pro, so closed categories
        // count and Product entries are never counted twice. Example: A holds a product with 2 at
        // 1.5 and closed B holds one with 1 at 4.0, giving "$ 7.0" and "3 Productos".
        for (item in items) {
            if(item is Category) {
                for (product in item.products_pro){
                    mTotal += (product.quantity.toDouble() * product.price)
                    mCantProduc += product.quantity
                }
            }
        }
        findViewById<TextView>(R.id.totalView).text = "$ $mTotal"
        findViewById<TextView>(R.id.totalCaptionView).text = "$mCantProduc Productos"

        // Redraws the list so the quantities changed by the +/− listeners show.
        findViewById<RecyclerView>(R.id.listView).adapter?.notifyDataSetChanged()

    }

    fun getListProductSelecteds(): List<Product> {
        val mListProduct: ArrayList<Product> = ArrayList<Product>()

        // Walks each category's products_pro, as calculateTotal does, so products under closed
        // categories are sent too.
        for (category in allCategories) {
            for (product in category.products_pro) {
                // Only products with a quantity above zero are sent.
                if(product.quantity > 0) mListProduct.add(product)
            }
        }
        return mListProduct
    }

    fun cleanProducts(){
        for (category in allCategories) {
            for (product in category.products_pro) {
                product.quantity = 0
            }
        }
        // Recalculates so the total and count show zero.
        calculateTotal()
    }

}
