/*
 * Collects a charge from a detected card by lowering its stored balance and writing the result
 * back to the tag.
 */
package com.calvirix.rfid.nfc

import android.app.Activity

import com.calvirix.rfid.helper.NFCUtil

class OnCollectMoneyNFC(activity: Activity) : OnTransactionNFC(activity) {


    override fun detectTag(tag: TagNFC) {
        // The balance must cover the full charge; a balance equal to mAmount is accepted and
        // leaves zero.
        if (tag.amount < mAmount){
            emitterTransaction.onNext(ResultTagNFC(tag,0,"No posee suficiente saldo"))
            return
        }
        // For example, a balance of 50 and a charge of 20 writes 30; the tag keeps the new value
        // even when the write below fails.
        tag.amount -= mAmount
        if (!NFCUtil.createNFCMessage(tag.toSaveNfc(),mCurrentIntent))
            emitterTransaction.onNext(ResultTagNFC(tag,0,"No se pudo procesar, vuelva a intentar"))
        else
            emitterTransaction.onNext(ResultTagNFC(tag,1,""))
    }
}
