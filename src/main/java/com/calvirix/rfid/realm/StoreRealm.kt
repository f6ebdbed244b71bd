/*
 * Returns the first stored Store, or null when none is saved.
 */
package com.calvirix.rfid.realm

import com.calvirix.rfid.entity.Store

class StoreRealm : BaseRealm() {

    public fun fetchCurrent() : Store?
    {
        return this.getInstance()
                .where(Store::class.java).findFirst()
    }
}
