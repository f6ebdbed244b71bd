/*
 * Opens the QR scanner as soon as the screen is created and turns the scanned text into an order
 * lookup on the server. Control comes back from the scanner in onActivityResult. A result with no
 * code closes the screen. A code shows a loading box while RfidRest.scanQRBar runs. The lookup's
 * callback either lists the order's items and total or shows a not-found box whose button calls
 * scan again, so scanning, result and lookup can repeat.
 */
package com.calvirix.rfid.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.ProductDetailAdapter
import com.calvirix.rfid.entity.SaleProduct
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper
import com.google.zxing.integration.android.IntentIntegrator

/**
 * Scans the QR code of a bar order with the camera and shows that order: its items and total.
 */
class ScannerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        ToolbarHelper(this, R.id.toolbar).withBackButton().withTitle("Escanear pedido QR")

        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        MessageBox.getInstance(this).hide()
        scan()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun scan() {
        IntentIntegrator(this)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt("Escanear el QR del pedido")
                .setBeepEnabled(false)
                .initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // parseActivityResult gives null for results that are not the scanner's, and those go to
        // the base class instead.
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // Leaving the camera without a code closes the screen.
        if (result.contents == null) {
            finish()
            return
        }

        MessageBox.getInstance(this).setTitle("Procesando...").setLoadingImage().show()
        RfidRest().scanQRBar(result.contents, RfidRest.OnScanQrComplete { sale ->
            if (sale == null) {
                notFound()
            } else {
                showSale(sale)
            }
        })
    }

    fun showSale(sale: SaleProduct) {
        MessageBox.getInstance(this).hide()
        findViewById<RecyclerView>(R.id.listView).adapter =
                ProductDetailAdapter(sale, sale.details ?: arrayListOf(), this)
        // The Double is appended as Kotlin prints it, so a total of 12.5 reads "Total: $12.5" and
        // a total of 12 reads "Total: $12.0".
        findViewById<TextView>(R.id.boxTotalAmount).text = "Total: $" + sale.total
    }

    fun notFound() {
        // The retry button goes back to scan(), so a failed lookup leads to another camera scan
        // instead of closing the screen.
        MessageBox.getInstance(this)
                .setTitle("Pedido no encontrado!")
                .setText("El QR no pertenece a ningun pedido")
                .setWarningImage()
                .setButton("Escanear de nuevo")
                .setOnClick(View.OnClickListener { scan() })
                .show()
    }

}
