/*
 * Lists account movements, one item_move row per Move, each showing a title picked from the move's
 * type, its amount and its reformatted creation date. The adapter only reads the list it is given
 * and offers no way to replace it.
 */
package com.calvirix.rfid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Move
import com.garrovo.helper.DateHelper

import java.util.ArrayList

class MoveAdapter(val items: ArrayList<Move>, val context: Context): RecyclerView.Adapter<MoveAdapter.MoveViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoveAdapter.MoveViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_move, parent, false)
        return MoveViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MoveAdapter.MoveViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class MoveViewHolder(view: View): RecyclerView.ViewHolder(view){
        public fun bind(move: Move){

            // Type codes 0 to 4 each map to a fixed Spanish title; any other code sets no title.
            if(move.type == 0)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Cobro dinero"
            else if(move.type == 1)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Cargo dinero en efectivo"
            else if(move.type == 2)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Realizo un pedido"
            else if(move.type == 3)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Consumio una cortesia"
            else if(move.type == 4)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Cargo dinero desde la Web"

            // The amount is appended to "$" as it stands, e.g. 150 becomes "$150".
            itemView.findViewById<TextView>(R.id.txtAmount).text = "$"+move.amount
            // created_at is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd/MM/yyyy HH:mm", so
            // the seconds are dropped and day and month come before the year.
            itemView.findViewById<TextView>(R.id.txtDate).text = DateHelper.stringToFormat(move.created_at, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", true)

        }
    }
}
