/*
 * Reads every stored Category. The live results stay tied to the Realm instance that getInstance
 * opened.
 */
package com.calvirix.rfid.realm

import com.calvirix.rfid.entity.Category

import io.realm.RealmResults

class CategoryRealm : BaseRealm() {
    public fun fetchAll() : RealmResults<Category>
    {
        return this.getInstance().
                where(Category::class.java).
            findAll()
    }
}
