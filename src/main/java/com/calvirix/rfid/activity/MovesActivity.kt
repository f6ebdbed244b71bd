/*
 * Shows the latest moves of a scanned card. Card reading is set up through BaseRfidActivity:
 * setUpRfid in onCreate, enableRfid in onResume, and the onScanCard callback. The inherited
 * mIsScanning flag is set while a fetch runs, so onResume does not restart scanning. It is cleared
 * when the scan prompt shows again or when a non-empty list loads. onScanCard fetches moves by
 * uniqueId and cardId, and loadItems either shows an empty-list dialog or hides the dialog and
 * fills the list.
 */
package com.calvirix.rfid.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvirix.rfid.R
import com.calvirix.rfid.adapter.MoveAdapter
import com.calvirix.rfid.entity.Move
import com.calvirix.rfid.rest.RfidRest
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

import kotlinx.android.synthetic.main.activity_moves.*

class MovesActivity : BaseRfidActivity() {

    // Each fetch replaces this list rather than adding to it.
    var items = ArrayList<Move>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moves)
        ToolbarHelper(this, R.id.toolbar).withBackButton().withTitle("Ver ultimos movimientos")
        setUpRfid()
        setUpViews()
    }

    override fun onResume() {
        super.onResume()

        // This returns early while a fetch is running, so coming back mid-request keeps the
        // processing dialog instead of the scan prompt.
        if(mIsScanning) {
            return
        }

        enableRfid()
        scaningMessage()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null && item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onScanCard(uniqueId: String, cardId: String) {
        // The flag is set before the request so onResume leaves the screen alone until results
        // arrive.
        mIsScanning = true
        openSendDialog()

        RfidRest().fetchLastMoves(uniqueId, cardId, object : RfidRest.OnGetMovesComplete {
            override fun onLoad(moves: MutableList<Move>) {
                // The fetched moves are copied into a new ArrayList.
                items = ArrayList(moves)
                loadItems()
            }

        })
    }

    fun openSendDialog() {
        MessageBox.getInstance(this)
                .setTitle("Se esta procesando la transacción!")
                .show()
    }

    fun scaningMessage() {
        MessageBox.getInstance(this)
                .setTitle("Escanear tarjeta...")
                .setScaningImage()
                .show()
        // The flag is cleared once the prompt shows, so a later onResume enables scanning again.
        mIsScanning = false
    }

    fun emptyList() {
        MessageBox.getInstance(this)
                .setTitle("Busqueda realizada!")
                .setText("No se han encontrado Movimientos en esta tarjeta!")
                .setWarningImage()
                .setButton("Volver a Escanear")
                .setOnClick(View.OnClickListener {
                    // The button goes back to the scan prompt, which also clears mIsScanning.
                    scaningMessage()
                })
                .show()
    }

    fun errorTransaction() {
        MessageBox.getInstance(this)
                .setTitle("Transacción no confirmada!")
                .setText("No se ha podido leer la tarjeta!")
                .setButton("Reintentar")
                .setWarningImage()
                .setOnClick(View.OnClickListener {
                    scaningMessage()
                })
                .show()
    }

    fun setUpViews() {
        listView.layoutManager = LinearLayoutManager(this)
    }

    fun loadItems() {
        // With no moves, mIsScanning stays true until the user taps "Volver a Escanear".
        if(items.size == 0) {
            emptyList()
        } else {
            MessageBox.getInstance(this).hide()
            // The request is done, so the next card or onResume scans again.
            mIsScanning = false
        }

        // The adapter is set in both cases, so an empty result also replaces the earlier list.
        listView.adapter = MoveAdapter(items, this)
    }

}
