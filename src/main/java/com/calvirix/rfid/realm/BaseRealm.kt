/*
 * Shared Realm access for the repository classes. Every operation opens an instance of the same
 * named configuration and performs its writes inside a transaction.
 */
package com.calvirix.rfid.realm

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject

open class BaseRealm {

    fun getInstance() : Realm
    {
        val config = RealmConfiguration.Builder()
                .name("calvirix.rfid.realm")
                .modules(AppModule())
                .schemaVersion(6)
                .deleteRealmIfMigrationNeeded()
                .build()
        return Realm.getInstance(config)
    }

    fun save(entity : RealmObject){
        val realm = this.getInstance()
        realm.executeTransaction { r : Realm ->
            r.copyToRealmOrUpdate(entity)
        }
    }

    fun delete(entity: RealmObject)
    {
        getInstance().executeTransaction { r ->
            entity.deleteFromRealm()
        }
    }

    fun removeAll() {
        getInstance().executeTransaction {r->
            r.deleteAll()
        }
    }
}
