/*
 * Lets a parsed NDEF record give its content as a string.
 */
package com.calvirix.rfid.ndef

interface ParsedNdefRecord {
    fun str(): String
}
