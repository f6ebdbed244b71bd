/*
 * Realm-persisted money movement on a card account, keyed by id, with a type taken from the TYPE_
 * constants. The companion's two factories build a load or collect move in the same way: the id
 * comes from MoveRealm().fetchLastIdOffline(), the account comes from the card id, need_update is
 * set to 1, and created_at comes from generateCreatedAt. Neither factory sets user_id or
 * updated_at, and neither writes the object to Realm.
 */
package com.calvirix.rfid.entity

import com.calvirix.rfid.realm.MoveRealm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RealmClass
open class Move : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var account_id: Int = 0
    var amount: Double = 0.0
    var need_update: Int = 0
    var type: Int = 0
    var user_id: Int = 0
    var created_at: String? = ""
    var updated_at: String? = ""

    companion object {
        const val TYPE_COLLECT = 0
        const val TYPE_LOAD = 1
        const val TYPE_ORDER = 2
        const val TYPE_ORDER_GIFT = 3
        const val TYPE_LOAD_WEB = 4

        fun newForLoad(cardId: String, amount: Double): Move {
            val move = Move()
            move.id = MoveRealm().fetchLastIdOffline()
            try {
                // toInt also throws for numeric text outside the Int range, such as "3000000000",
                // so that text also ends up as -150.
                move.account_id = cardId.toInt()
            } catch (ex: Exception) {
                // Card ids that are not numeric are stored as -150
                move.account_id = -150
            }
            move.amount = amount
            move.need_update = 1
            move.type = TYPE_LOAD
            move.created_at = generateCreatedAt()
            return move
        }

        fun newForCollect(cardId: String, amount: Double): Move {
            val move = Move()
            move.id = MoveRealm().fetchLastIdOffline()
            try {
                move.account_id = cardId.toInt()
            } catch (ex: Exception) {
                // Card ids that are not numeric are stored as -150
                move.account_id = -150
            }
            move.amount = amount
            move.need_update = 1
            move.type = TYPE_COLLECT
            move.created_at = generateCreatedAt()
            return move
        }

        /**
         * Creates a new SimpleDateFormat on each call, so no formatter instance is shared. The UTC
         * zone makes the output independent of the device zone, giving 24-hour text in the
         * yyyy-MM-dd HH:mm:ss layout.
         */
        fun generateCreatedAt(): String {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = Date()
            return dateFormat.format(date)
        }
    }
}
