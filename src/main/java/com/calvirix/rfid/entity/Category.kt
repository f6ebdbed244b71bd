/*
 * Realm-persisted category, keyed by id, that owns a RealmList of products and belongs to a store
 * through store_id.
 */
package com.calvirix.rfid.entity

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.util.ArrayList

@RealmClass
open class Category : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    @Ignore
    open var is_open: Boolean = false
    var is_visible: Int = 0
    var products: RealmList<Product> = RealmList()
    var store_id: Int = 0
    var title = ""
    @Ignore
    var products_pro = ArrayList<Product>()
}
