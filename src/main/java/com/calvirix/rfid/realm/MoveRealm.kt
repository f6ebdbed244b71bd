/*
 * Queries and updates stored Move records: finding those with need_update set to 1, changing that
 * flag, deleting by id and deriving the next offline id.
 */
package com.calvirix.rfid.realm

import com.calvirix.rfid.entity.Move

import io.realm.RealmResults
import io.realm.Sort

class MoveRealm : BaseRealm() {

    public fun fetchLastIdOffline() : Int {
        val lastMove =  this.getInstance()
            .where(Move::class.java)
            .sort("id", Sort.ASCENDING)
            .findFirst();

        // Offline ids count down below the smallest stored id. With ids -3 and 5 the result is -4,
        // and an empty table gives -1.
        return if(lastMove != null) lastMove.id.minus(1) else -1
    }

    /**
     * Get all the moves that are flagged as needing an update
     */
    public fun fetchAllNeedUpdates() : RealmResults<Move>
    {
        return this.getInstance()
            .where(Move::class.java)
            .equalTo("need_update", 1)
            .findAll()
    }

    public fun setNeedUpdate(move : Move, need : Int)
    {
        // move must be a managed object, since its field is changed inside the transaction.
        this.getInstance().executeTransaction { _ ->
            move.need_update = need
        }
    }

    public fun deleteById(move : Move)
    {
        val realmMove = this.getInstance()
            .where(Move::class.java)
            .equalTo("id", move.id)
            .findFirst()
        if(realmMove != null) {
            this.delete(realmMove)
        }
    }
}
