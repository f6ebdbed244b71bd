/*
 * Loads money onto a detected card by raising its stored balance and writing it back to the tag.
 */
package com.calvirix.rfid.nfc

import android.app.Activity

import com.calvirix.rfid.helper.NFCUtil

class OnLoadMoneyNFC(activity: Activity) : OnTransactionNFC(activity) {


    override fun detectTag(tag: TagNFC) {
        // For example, a balance of 30 plus a load of 20 writes 50.
        tag.amount += mAmount
        if (!NFCUtil.createNFCMessage(tag.toSaveNfc(),mCurrentIntent))
            emitterTransaction.onNext(ResultTagNFC(tag,0,"No se pudo guardar el monto, vuelva a intentar"))
        else
            emitterTransaction.onNext(ResultTagNFC(tag,1,""))
    }
}
