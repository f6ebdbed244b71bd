package com.calvirix.rfid.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.calvirix.rfid.R
import com.calvirix.rfid.view.MessageBox
import com.garrovo.core.view.helper.ToolbarHelper

/**
 * Shows what a scanned card holds: its text and UID, or only the UID for a card without text.
 */
class RfidActivity : BaseRfidActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rfid)
        ToolbarHelper(this, R.id.toolbar).withBackButton().withTitle("Leer tarjeta")
        setUpRfid()
    }

    override fun onResume() {
        super.onResume()
        // A card stays on screen until "Escanear de nuevo"; coming back must not cover it.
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
        showCard("UID: " + uniqueId + "\n" + cardId)
    }

    override fun onScanOnlyUID(uniqueId: String) {
        showCard("UID: " + uniqueId)
    }

    fun showCard(text: String) {
        mIsScanning = true
        MessageBox.getInstance(this)
                .setTitle("Tarjeta leida!")
                .setText(text)
                .setButton("Escanear de nuevo")
                .setOnClick(View.OnClickListener { scaningMessage() })
                .setDoneImage()
                .show()
    }

    fun scaningMessage() {
        MessageBox.getInstance(this)
                .setTitle("Escanear tarjeta...")
                .setScaningImage()
                .show()
        mIsScanning = false
    }

}
