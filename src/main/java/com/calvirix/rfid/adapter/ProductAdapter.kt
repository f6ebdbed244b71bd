/*
 * Shows a list of products as rows with title, price and quantity, each row having minus and add
 * buttons. Each bind takes the product at that position from items and gives it to the holder
 * together with the two callbacks. The holder fills the text views and makes the buttons call back
 * with that product, so any change to the quantity is left to the callbacks.
 */
package com.calvirix.rfid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Product

import java.util.ArrayList

class ProductAdapter(
    val items: ArrayList<Product>,
    val context: Context,
    val onClickMinus: (Product) -> Unit,
    val onClickSum : (Product) -> Unit
) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(product: Product, clickMinus: (Product) -> Unit, clickSum: (Product) -> Unit) {
            itemView.findViewById<TextView>(R.id.titleView).text = product.title
            // The price's string form is joined after a dollar sign, so a price of 12.5 shows as
            // "$12.5".
            itemView.findViewById<TextView>(R.id.priceView).text = "$" + product.price
            // Joining with an empty string turns the quantity into text before it is set.
            itemView.findViewById<TextView>(R.id.quantityView).text = "" + product.quantity

            // Listeners are replaced on every bind, so a recycled row calls back with its current
            // product and not the one it showed before.
            itemView.findViewById<ImageButton>(R.id.btnMinus).setOnClickListener { clickMinus(product) }
            itemView.findViewById<ImageButton>(R.id.btnAdd).setOnClickListener { clickSum(product) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The position indexes items directly, so items must still hold the size that getItemCount
     * returned.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, onClickMinus, onClickSum)
    }
}
