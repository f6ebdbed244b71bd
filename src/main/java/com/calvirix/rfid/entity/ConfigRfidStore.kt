/*
 * Realm-persisted group of Int settings with no primary key, linked from Store through
 * rfid_config.
 */
package com.calvirix.rfid.entity

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class ConfigRfidStore : RealmObject() {
    var has_add_gifts: Int = 0
    var has_barra_libre: Int = 0
    var has_products: Int = 0
    var visible_register_card: Int = 0
}
