/*
 * Realm-persisted store, keyed by id, holding contact, tax and RFID fields; rfid_config links to a
 * ConfigRfidStore and may be null.
 */
package com.calvirix.rfid.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Store : RealmObject() {

    var address: String? = ""
    var caption = ""
    var cbu: String? = ""
    var contact: String? = ""
    var cuit: String? = ""
    var email = ""
    var has_rfid: Int = 0
    @PrimaryKey
    var id: Int = 0
    /**
     * is_public is a Double starting at 0.0, like the three tax fields below.
     */
    var is_public: Double = 0.toDouble()
    var phone: String = ""
    var photo: String? = ""
    var tax_boleteria: Double = 0.toDouble()
    var tax_payment: Double = 0.toDouble()
    var tax_service: Double = 0.toDouble()
    var title = ""
    var url: String? = ""
    var rfid_config: ConfigRfidStore? = null
}
