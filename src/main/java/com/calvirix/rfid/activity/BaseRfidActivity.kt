/*
 * Gives activities a shared NFC foreground-dispatch setup and turns each delivered tag intent into
 * one of two callbacks. setUpRfid must run first to get the adapter and a pending intent that
 * reopens this same activity class as single-top. That lets enableRfid route tags here while the
 * activity is in front, and stopRfid releases them. Each tag then arrives through onNewIntent, and
 * resolveIntent reads its UID and any NDEF text. It calls onScanOnlyUID when there is no text and
 * onScanCard otherwise, and subclasses override these two hooks.
 */
package com.calvirix.rfid.activity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.calvirix.rfid.helper.ByteUtil
import com.calvirix.rfid.helper.NFCUtil
import com.calvirix.rfid.ndef.NdefMessageParser

open class BaseRfidActivity: AppCompatActivity()
{
    protected var mNfcAdapter: NfcAdapter? = null
    protected var mPendingIntent: PendingIntent? = null
    protected var mCurrentIntent: Intent? = null
    protected var mIsScanning: Boolean = false

    /**
     * The intent is stored in mCurrentIntent before the action is checked, so it is kept even when
     * the action is none of the three NFC discovery actions and nothing else happens.
     */
    protected fun resolveIntent(intent: Intent)
    {
        val action = intent.action
        mCurrentIntent = intent
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == action ||
                NfcAdapter.ACTION_TAG_DISCOVERED == action ||
                NfcAdapter.ACTION_TECH_DISCOVERED == action)
        {
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            val uid = ByteUtil.byteTagToString(tag.id)

            Log.d("TAGNFC_TEST", action + " - UID: " + ByteUtil.byteTagToString(tag.id))

            val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // A tag intent that carries no NDEF messages is reported by UID alone.
            if(rawMsgs == null) {
                this.onScanOnlyUID(uid)
                return
            }

            val msgs = rawMsgs.map { it as NdefMessage }.toTypedArray()

            val cardText = formatMsgs(msgs)

            // If the first message parses to no records, the result is an empty string, and that
            // also falls back to the UID-only hook.
            if(cardText.isEmpty()) {
                this.onScanOnlyUID(uid)
                return
            }

            // A card with text is ignored while a scan is already in progress
            if(mIsScanning) {
                return
            }
            Log.d("TAGNFC_TEST", "CARD-TEXT: "+cardText)
            this.onScanCard(uid, cardText)
        }

    }

    protected fun formatMsgs(msgs: Array<NdefMessage>) : String
    {
        // Only the first message is parsed, and each record's str() is followed by a newline, so
        // records "a" and "b" give "a", newline, "b", newline, and any record makes the result
        // non-empty.
        if(msgs.isEmpty()) {
            return ""
        }

        val builder = StringBuilder()
        val records = NdefMessageParser.parse(msgs[0])

        for (record in records) {
            builder.append(record.str()).append("\n")
        }

        return builder.toString()
    }

    fun enableRfid()
    {
        if(mNfcAdapter == null) {
            return
        }

        if (!mNfcAdapter!!.isEnabled)
            return
        // Null filters and tech lists let every tag be dispatched to this activity while it is in
        // the foreground. Nothing happens if setUpRfid was not called or NFC is switched off.
        mNfcAdapter!!.enableForegroundDispatch(this, mPendingIntent,null, null)
    }

    fun stopRfid()
    {
        mNfcAdapter?.let {
            NFCUtil.disableNFCInForeground(it, this)
        }
    }

    fun setUpRfid()
    {
        val context: Context = this

        mNfcAdapter = NfcAdapter.getDefaultAdapter(context)
        if (mNfcAdapter == null) {
            Toast.makeText(context, "No NFC", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        mPendingIntent = PendingIntent.getActivity(
                context, 0,
                Intent(context, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        intent?.let {
            resolveIntent(it)
        }
    }

    protected open fun onScanCard(uniqueId: String, cardId: String) {}

    protected open fun onScanOnlyUID(uniqueId: String) {}

}
