/*
 * Listens for NFC tags while its activity is in front and emits each detected tag's id and NDEF
 * text as a TagNFC. start() enables foreground dispatch; the activity then passes incoming intents
 * to resolveIntent(), which handles only the first tag after each start() and keeps that intent
 * for the subclasses that write to the tag.
 */
package com.calvirix.rfid.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag

import com.calvirix.rfid.helper.ByteUtil
import com.calvirix.rfid.helper.NFCUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

open class OnDetectNFC(activity: Activity) {
    protected var mActivity: Activity
    protected var mNfcAdapter: NfcAdapter?=null
    protected var mCurrentIntent: Intent?=null
    protected var mIsScanning: Boolean = false
    protected var mPendingIntent: PendingIntent?=null
    protected lateinit var emitterDetectTag: ObservableEmitter<TagNFC>
    lateinit var observerDetectTag : Observable<TagNFC>

    init {
        mActivity = activity
        mNfcAdapter =  NfcAdapter.getDefaultAdapter(mActivity)
        // Tag intents relaunch this same activity class with SINGLE_TOP, so they reach the running
        // instance rather than a new one.
        mPendingIntent = PendingIntent.getActivity(mActivity,
            0, Intent(mActivity, activity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        // The emitter exists only after someone subscribes, so observerDetectTag must be
        // subscribed before resolveIntent() emits, or the lateinit access throws.
        observerDetectTag = Observable.create { emitter ->
            emitterDetectTag = emitter
        }
    }

    open fun start() {
        // Clearing the flag lets the next tag through resolveIntent().
        mIsScanning = false
        // With a null adapter this check passes, but the safe call below then does nothing.
        if (mNfcAdapter?.isEnabled==false)
            return
        mNfcAdapter?.enableForegroundDispatch(mActivity,mPendingIntent,null,null)
    }

    fun stop() {
        mNfcAdapter?.let {NFCUtil.disableNFCInForeground(it, mActivity) }

    }

    fun resolveIntent(intent: Intent?) {
        // Once a tag has been taken, later intents are dropped until start() runs again.
        if (mIsScanning || intent == null) {
            return
        }
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action || NfcAdapter.ACTION_TAG_DISCOVERED == intent.action ||  NfcAdapter.ACTION_TECH_DISCOVERED == intent.action){
            mCurrentIntent=intent
            mIsScanning =true
            val tag: Tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            val uniqueId = ByteUtil.byteTagToString(tag.id)
            val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // A tag with no NDEF messages is still reported, with empty content.
            if (rawMsgs == null)
                emitterDetectTag.onNext(TagNFC(uniqueId,""))
            else {
                val msgs = rawMsgs.map { it as NdefMessage }.toTypedArray()
                val formatted = NFCUtil.formatMsgs(msgs)
                emitterDetectTag.onNext(TagNFC(uniqueId, formatted))
            }
        }
    }
}
