/*
 * Registers a detected card on the server, then writes the card id the server returns onto the
 * tag.
 */
package com.calvirix.rfid.nfc

import android.app.Activity

import com.calvirix.rfid.entity.Card
import com.calvirix.rfid.helper.NFCUtil
import com.calvirix.rfid.rest.RfidRest

class OnRegisterNewCardNFC(activity: Activity) : OnTransactionNFC(activity) {


    override fun detectTag(tag: TagNFC) {
        // The result is emitted only from inside this callback, after the server answers.
        RfidRest().registerNewCard(tag.uniqueId,object : RfidRest.OnLoadMoneyComplete{
            override fun onLoad(card: Card?) {
                // A null card means the server did not register it, so nothing is written to the
                // tag.
                if (card == null){
                    emitterTransaction.onNext(ResultTagNFC(tag,0,"No se pudo registrar la nueva tarjeta en el servidor."))
                    return
                }
                // cardId must be set before toSaveNfc() so the written data includes it.
                tag.cardId = card.id.toString()
                if (!NFCUtil.createNFCMessage(tag.toSaveNfc(),mCurrentIntent))
                    emitterTransaction.onNext(ResultTagNFC(tag,0,"No se pudo guardar el ID en la tarjeta, vuelva a intentar"))
                else
                    emitterTransaction.onNext(ResultTagNFC(tag,1,""))
            }
        })
    }
}
