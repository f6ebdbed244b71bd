/*
 * Turns each detected NFC tag into a transaction step. execute stores the amount, subscribes to
 * observerDetectTag and calls start. Each tag is handed to the subclass's detectTag on the main
 * thread, and results can be pushed out through emitterTransaction.
 */
package com.calvirix.rfid.nfc

import android.app.Activity

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class OnTransactionNFC(activity : Activity) : OnDetectNFC(activity)
{
    var mAmount = 0.0
    protected lateinit var emitterTransaction: ObservableEmitter<ResultTagNFC>
    lateinit var observerTransaction : Observable<ResultTagNFC>

    init {
        // emitterTransaction is only assigned once something subscribes to observerTransaction,
        // and each new subscription replaces it, so it must not be used before that.
        observerTransaction = Observable.create<ResultTagNFC> { emitter ->
            this.emitterTransaction = emitter
        }
    }

    fun execute(amount: Double) {
        // Stored before detection starts so that detectTag can read it for each tag.
        mAmount = amount
        observerDetectTag
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {tagNFC ->
                    detectTag(tagNFC)
                }
        start()
    }

    abstract fun detectTag(tag: TagNFC)
}
