/*
 * Home menu for an RFID store. On creation it reads the current store from StoreRealm; a missing
 * store, or one whose has_rfid is 0, logs the user out, removes the stored stores and closes the
 * screen. Otherwise the rfid_config flags decide which optional buttons are shown and how the
 * gifts button is labelled. An offline sync through RfidRest starts on every creation. Each
 * onClick method only opens one feature screen through ActivityHelper, and signing out from the
 * menu repeats the logout steps after a confirmation dialog.
 */
package com.calvirix.rfid.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Store
import com.calvirix.rfid.realm.StoreRealm
import com.calvirix.rfid.rest.RfidRest
import com.garrovo.authentication.GarrovoAuth
import com.garrovo.helper.ActivityHelper

class HomeActivity : AppCompatActivity() {

    /**
     * Store read by loadStore; when it is null or lacks RFID the activity is already finishing.
     */
    var mStore: Store? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        loadStore()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Runs even after loadStore has called finish, because finish only schedules closing and
        // onCreate continues.
        RfidRest().syncOffline()
    }

    fun loadStore() {
        mStore = StoreRealm().fetchCurrent()
        // Checked before any button is touched, so the forced logout happens even if rfid_config
        // is missing.
        if (mStore == null || mStore!!.has_rfid == 0) {
            GarrovoAuth.getInstance().logoutUser()
            StoreRealm().removeAll()
            // The return leaves only loadStore, not onCreate, so the toolbar setup and sync that
            // follow still run.
            finish()
            return
        }

        // Orders //
        if (mStore!!.rfid_config != null && mStore!!.rfid_config!!.has_products == 1) {
            findViewById<Button>(R.id.btnGetOrder).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnGetOrder).visibility = View.GONE
        }
        if (mStore!!.rfid_config != null && mStore!!.rfid_config!!.has_barra_libre == 1) {
            // Only the label changes here; the button always opens GiftsActivity either way.
            findViewById<Button>(R.id.btnGifts).setText("Cortesias / Barra libre")
        } else {
            findViewById<Button>(R.id.btnGifts).setText("Cortesias")
        }

        // Shows the register button only when visible_register_card is 1.
        if (mStore!!.rfid_config != null && mStore!!.rfid_config!!.visible_register_card == 1) {
            findViewById<Button>(R.id.btnRegisterCard).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnRegisterCard).visibility = View.GONE
        }

        // Shows the add-gifts button, which opens ActivateGiftActivity, only when has_add_gifts is
        // 1.
        if (mStore!!.rfid_config != null && mStore!!.rfid_config!!.has_add_gifts == 1) {
            findViewById<Button>(R.id.btnAddGifts).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnAddGifts).visibility = View.GONE
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.navigation_signout) {
            // The dialog only asks; logout happens in the positive callback, and Volver just
            // closes the dialog.
            MaterialDialog.Builder(this)
                    .title("Cerrar Sesión!")
                    .content("¿Se encuentra seguro de cerrar sesión?")
                    .positiveText("Si")
                    .negativeText("Volver")
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            // Same order as the forced logout in loadStore: sign out, clear stored
                            // stores, then close.
                            GarrovoAuth.getInstance().logoutUser()
                            StoreRealm().removeAll()
                            finish()
                        }
                    })
                    .show()
        }
        // Every item, sign-out included, still goes to the superclass once the dialog is shown.
        return super.onOptionsItemSelected(item)
    }

    fun onClickLoadMoney(view: View) {
        ActivityHelper.createInstance(this, LoadMoneyActivity::class.java)
    }

    fun onClickCreateOrder(view: View) {
        ActivityHelper.createInstance(this, OrderActivity::class.java)
    }

    fun onClickRead(view: View) {
        ActivityHelper.createInstance(this, RfidActivity::class.java)
    }

    fun onClickCollect(view: View) {
        ActivityHelper.createInstance(this, CollectMoneyActivity::class.java)
    }

    fun onClickRegisterNew(view: View) {
        ActivityHelper.createInstance(this, RegisterNewActivity::class.java)
    }

    fun onClickStatusCard(view: View) {
        ActivityHelper.createInstance(this, StatusCardActivity::class.java)
    }

    fun onClickGifts(view: View) {
        ActivityHelper.createInstance(this, GiftsActivity::class.java)
    }

    fun onClickMoves(view: View) {
        ActivityHelper.createInstance(this, MovesActivity::class.java)
    }
    fun onClickAddGifts(view: View) {
        ActivityHelper.createInstance(this, ActivateGiftActivity::class.java)
    }

    fun onClickBar(view: View) {
        ActivityHelper.createInstance(this, ScannerActivity::class.java)
    }

    fun onClickPedidosBar(view: View) {
        ActivityHelper.createInstance(this, PedidosBarActivity::class.java)
    }
}
