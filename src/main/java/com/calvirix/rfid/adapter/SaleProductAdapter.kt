/*
 * Lists sale orders as rows showing the order id and table number, the number of detail lines and
 * the creation time. Tapping a row passes that row's SaleProduct to onClickPedido, which handles
 * whatever happens next.
 */
package com.calvirix.rfid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.SaleProduct

import java.util.ArrayList

class SaleProductAdapter(
    val items: ArrayList<SaleProduct>,
    val context: Context,
    val onClickPedido: (SaleProduct) -> Unit,
) : RecyclerView.Adapter<SaleProductAdapter.SaleProductViewHolder>() {

    class SaleProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(product: SaleProduct, onClickPedido: (SaleProduct) -> Unit) {

            // The listener is replaced on each bind, so a recycled row reports the order it now
            // shows.
            itemView.setOnClickListener{ onClickPedido(product) }

            // For example, id 7 and table_number 3 give "Pedido #7 - 3".
            itemView.findViewById<TextView>(R.id.txtTitle).text = "Pedido #${product.id} - ${product.table_number}"
            // Because details is nullable, the safe call yields null and the row shows "Cantidad:
            // null" when there are no details.
            itemView.findViewById<TextView>(R.id.txtQuantity).text = "Cantidad: ${product.details?.size}"
            itemView.findViewById<TextView>(R.id.txtStatus).text = product.created_at
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sale_product, parent, false)
        return SaleProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The whole SaleProduct at this position goes to the holder, so the click callback gets the
     * same object the list holds.
     */
    override fun onBindViewHolder(holder: SaleProductViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, onClickPedido)
    }
}
