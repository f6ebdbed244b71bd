/*
 * Returns all stored Product records through BaseRealm's shared configuration.
 */
package com.calvirix.rfid.realm

import com.calvirix.rfid.entity.Product

import io.realm.RealmResults

class ProductRealm : BaseRealm() {

    fun fetchAll() : RealmResults<Product>
    {
        return this.getInstance().where(Product::class.java).findAll();
    }
}
