/*
 * Limits the Realm schema to the five listed entities. BaseRealm's configuration uses this module,
 * so any new entity must be added here.
 */
package com.calvirix.rfid.realm

import com.calvirix.rfid.entity.Category
import com.calvirix.rfid.entity.ConfigRfidStore
import com.calvirix.rfid.entity.Move
import com.calvirix.rfid.entity.Product
import com.calvirix.rfid.entity.Store

import io.realm.annotations.RealmModule

@RealmModule(classes = arrayOf(
        Store::class,
        Move::class,
        ConfigRfidStore::class,
        Category::class,
        Product::class
), allClasses = false, library = false)
class AppModule {
}
