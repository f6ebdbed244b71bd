/*
 * Lists bar orders from RfidRest.pedidosQRBar and reloads them every 10 seconds while the activity
 * is resumed, using a main-looper Handler. Tapping a row runs openPedido, which stores the order
 * in itemSelected and fills the pedidoOpen panel with its products, paid state, table caption and
 * total. payCashQr sends a cash payment for that order's qrcode and turns the panel to paid when
 * the call succeeds. itemSelected is the shared state: openPedido sets it, the toolbar home button
 * clears it, and payCashQr reads it.
 */
package com.calvirix.rfid.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.ProductDetailAdapter
import com.calvirix.rfid.adapter.SaleProductAdapter
import com.calvirix.rfid.entity.SaleProduct
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

class PedidosBarActivity : AppCompatActivity() {

    /**
     * Replaced with a new list on every load rather than updated in place.
     */
    var items: ArrayList<SaleProduct> = arrayListOf()
    /**
     * Non-null exactly while the detail panel is open, which tells the home button whether to
     * close the panel or leave.
     */
    var itemSelected: SaleProduct? = null

    /**
     * Assigned at the end of onCreate, which must happen before onResume posts to it.
     */
    lateinit var mainHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos_bar)

        ToolbarHelper(this, R.id.toolbar).withBackButton().withTitle("Pedidos BAR")

        setUpViews()
        loadItems()

        mainHandler = Handler(Looper.getMainLooper())
    }

    override fun onResume() {
        super.onResume()
        // post runs updateTimer at once and it then reschedules itself, so a load happens on every
        // resume and then every 10000 ms.
        mainHandler.post(updateTimer)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback breaks the self-rescheduling chain, so no reloads run while the
        // activity is paused.
        mainHandler.removeCallbacks(updateTimer)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // With a panel open, home only closes it; the activity is left only when nothing is
            // selected.
            if (itemSelected != null) {
                itemSelected = null

                findViewById<RelativeLayout>(R.id.pedidoOpen).visibility = View.GONE
            } else {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Reloads the orders every 10 seconds while the activity is resumed
    private val updateTimer = object : Runnable {
        override fun run() {
            loadItems()
            this@PedidosBarActivity.mainHandler.postDelayed(this, 10000)
        }
    }

    fun openPedido(sale: SaleProduct) {
        itemSelected = sale

        findViewById<RelativeLayout>(R.id.pedidoOpen).visibility = View.VISIBLE

        findViewById<RecyclerView>(R.id.listViewOpen).adapter =
                ProductDetailAdapter(itemSelected!!, sale.details!!, this)

        itemSelected?.let {

            // Only status 0 counts as unpaid and shows the cash button with a red banner; any
            // other value is shown as paid.
            if (it.status == 0) {

                findViewById<Button>(R.id.btnPayCash).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.payCash).setBackgroundColor(resources.getColor(R.color.fvRed))
                findViewById<TextView>(R.id.textPayCash).text = "ESTA CUENTA TODAVIA NO ESTA PAGA!"

            } else {

                findViewById<Button>(R.id.btnPayCash).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.payCash).setBackgroundColor(resources.getColor(R.color.fvGreen))
                findViewById<TextView>(R.id.textPayCash).text = "CUENTA PAGADA"
            }

        }

        // Null and empty table_number both give "Total:"; for example, "5" gives "Mesa (5)".
        if (itemSelected?.table_number != null) {
            itemSelected?.table_number?.let {
                if (it.compareTo("") == 0){
                    findViewById<TextView>(R.id.boxTotalCaption).text = "Total:"
                } else {
                    findViewById<TextView>(R.id.boxTotalCaption).text = "Mesa (${itemSelected?.table_number})"
                }
            }
        } else {
            findViewById<TextView>(R.id.boxTotalCaption).text = "Total:"
        }

        findViewById<TextView>(R.id.boxTotalAmount).text = "$" + itemSelected?.total.toString()
    }

    fun loadItems() {
        // Each result rebuilds the adapter, and the adapter's click lambda sends taps to
        // openPedido.
        RfidRest().pedidosQRBar(object :
                RfidRest.OnPedidosComplete {
            override fun onLoad(list: List<SaleProduct>) {
                items = ArrayList(list)

                findViewById<RecyclerView>(R.id.listView).adapter =
                        SaleProductAdapter(items, this@PedidosBarActivity) {
                            openPedido(it)
                        }
            }
        })
    }

    /**
     * Reads itemSelected with !!, so it must only run while a panel is open. The processing box
     * stays until the callback hides it, and a false result leaves the panel showing unpaid.
     */
    fun payCashQr(view: View) {

        MessageBox.getInstance(this).setTitle("Procesando...").setScaningImage().show()

        RfidRest().payCashQRBar(itemSelected!!.qrcode, object :
                RfidRest.OnPayCashQrComplete {
            override fun onLoad(result: Boolean) {
                MessageBox.getInstance(this@PedidosBarActivity).hide()

                if (result) {
                    findViewById<Button>(R.id.btnPayCash).visibility = View.GONE

                    findViewById<RelativeLayout>(R.id.payCash).setBackgroundColor(resources.getColor(R.color.fvGreen))
                    findViewById<TextView>(R.id.textPayCash).text = "CUENTA PAGADA"
                }
            }
        })
    }

    /**
     * Sets both layout managers before loadItems attaches any adapter, clears any leftover
     * MessageBox and starts with the detail panel closed.
     */
    fun setUpViews() {
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listViewOpen).layoutManager = LinearLayoutManager(this)

        MessageBox.getInstance(this).hide()

        findViewById<RelativeLayout>(R.id.pedidoOpen).visibility = View.GONE
    }
}
