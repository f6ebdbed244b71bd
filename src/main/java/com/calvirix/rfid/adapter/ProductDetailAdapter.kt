/*
 * Lists the lines of one sale order and lets the user tick the lines that are not yet delivered.
 * Every row is bound with the shared sale and its own detail. Ticking or unticking a row sends
 * registerQrItem with the sale's qrcode, the detail id and 1 or 0. Lines whose status is not 0
 * show a delivered text and an icon instead of the checkbox.
 */
package com.calvirix.rfid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.SaleProduct
import com.calvirix.rfid.entity.SaleProductDetail
import com.calvirix.rfid.rest.RfidRest

import java.util.ArrayList

class ProductDetailAdapter(
    val sale: SaleProduct,
    val items: ArrayList<SaleProductDetail>,
    val context: Context,
) : RecyclerView.Adapter<ProductDetailAdapter.DetailViewHolder>() {

    class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(sale: SaleProduct, detail: SaleProductDetail) {
            // A recycled row drops the listener of its last item before it is shown unticked.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).setOnCheckedChangeListener(null)
            // This runs while no listener is attached, so clearing the tick sends nothing to the
            // server. Ticks are not kept across rebinds.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).isChecked = false
            // Reports the delivered state of the item to the server
            itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The qrcode and the detail id name the item, and the last argument is 1 when
                    // it is ticked and 0 when it is unticked.
                    RfidRest().registerQrItem(sale.qrcode, detail.id, 1)
                } else {
                    RfidRest().registerQrItem(sale.qrcode, detail.id, 0)
                }
            }

            // Tapping anywhere on the row flips the checkbox. That fires the listener above, so
            // each tap sends one server call.
            itemView.setOnClickListener{
                if(itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).isChecked) {
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).isChecked = false
                } else {
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).isChecked = true
                }
            }

            val product = detail.product

            // The product is nullable. When it is null, the title is set to null and shows empty.
            itemView.findViewById<TextView>(R.id.txtTitle).text = product?.title
            itemView.findViewById<TextView>(R.id.txtQuantity).text = "Cantidad: ${detail.quantity}"

            // Status 0 is the only value that shows the checkbox. Any other value hides it and
            // shows the status text and the error icon.
            if(detail.status == 0) {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtStatus).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iconError).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkItem).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtStatus).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iconError).visibility = View.VISIBLE
            }
            // The status text is set for every row, even when status 0 keeps it hidden.
            itemView.findViewById<TextView>(R.id.txtStatus).text = "Entregado: ${detail.updated_at}"

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_detail, parent, false)
        return DetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val item = items[position]
        holder.bind(sale, item)
    }
}
