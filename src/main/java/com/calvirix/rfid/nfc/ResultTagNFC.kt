/*
 * Immutable holder pairing a scanned tag with an integer result code and a message.
 */
package com.calvirix.rfid.nfc

class ResultTagNFC(tag: TagNFC, result: Int, message: String) {
    val tag : TagNFC
    val result : Int
    val message : String

    init {
        this.tag = tag
        this.result = result
        this.message = message
    }
}
