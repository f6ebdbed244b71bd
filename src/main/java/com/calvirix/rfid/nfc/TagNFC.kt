/*
 * Parses a tag payload of the form cardId;amount into its fields and serialises them back in the
 * same form.
 */
package com.calvirix.rfid.nfc

class TagNFC(uniqueId: String, payload : String) {
    lateinit var cardId : String
    lateinit var uniqueId : String
    lateinit var payload : String
    var amount : Double = 0.0

    init {
        this.uniqueId = uniqueId
        this.payload = payload

        processPayload()
    }

    fun processPayload() {
        if(!payload.contains(";")) {
            //there is no amount on the tag
            cardId = payload
            return
        }

        val data = payload.split(";")
        cardId = data[0]
        // Only the first two parts are used. For example, "A1;12.5" gives amount 12.5, while "A1;"
        // or "A1;x" falls back to 0.0.
        amount = data[1].toDoubleOrNull() ?: 0.0
    }

    fun toSaveNfc() : String {
        return "$cardId;${amount.toString()}"
    }
}
