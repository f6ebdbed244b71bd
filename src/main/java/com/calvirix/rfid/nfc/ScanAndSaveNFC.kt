/*
 * Adds nothing to OnDetectNFC beyond exposing the activity as a property.
 */
package com.calvirix.rfid.nfc

import android.app.Activity

class ScanAndSaveNFC(val activity : Activity) : OnDetectNFC(activity) {

}
