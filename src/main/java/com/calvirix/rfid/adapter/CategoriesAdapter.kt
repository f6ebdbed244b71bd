/*
 * Shows categories and products mixed in one RecyclerView, choosing each row's layout from the
 * runtime class of its item. getItemViewType marks Category items as TYPE_HEADER and every other
 * item as TYPE_ITEM. onCreateViewHolder and onBindViewHolder branch on that value: category rows
 * get CategoryViewHolder, and all other rows get ProductAdapter.ProductViewHolder. Row clicks go
 * to the three callbacks passed in, and setCategories swaps the whole list and redraws it.
 */
package com.calvirix.rfid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvirix.rfid.R
import com.calvirix.rfid.entity.Category
import com.calvirix.rfid.entity.Product

import io.realm.RealmObject

import java.util.ArrayList

class CategoriesAdapter(
    var items: ArrayList<RealmObject>,
    val context: Context,
    val onClickMinus: (Product) -> Unit,
    val onClickSum: (Product) -> Unit,
    val onOpenCategory: (Category) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 marks rows whose item is a Category; TYPE_ITEM, 1, covers all others.
     */
    var TYPE_HEADER = 0
        private set
    val TYPE_ITEM = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value getItemViewType returned for the row's position.
        if (viewType == TYPE_HEADER){
            val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
            return CategoryViewHolder(view)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false)
        return ProductAdapter.ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position) == TYPE_HEADER){
            val category = items[position] as Category
            (holder as CategoryViewHolder).bind(category, onOpenCategory)
        }else {
            // Every non-Category item is cast to Product, so items may hold only Category or
            // Product objects; any other RealmObject throws ClassCastException here.
            val product = items[position] as Product
            (holder as ProductAdapter.ProductViewHolder).bind(product, onClickMinus, onClickSum)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if(item is Category)
            return TYPE_HEADER

        return TYPE_ITEM
    }

    public class CategoryViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The click listener is set again on each bind, so a recycled row opens the category it
         * now shows. The icon is a drop-down arrow when is_open is true and a play arrow
         * otherwise.
         */
        public fun bind(category: Category, clickOpen: (Category) -> Unit){
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    clickOpen(category)
                }
            })

            var view= itemView.findViewById<TextView>(R.id.titleView)
            view.text = category.title

            if (category.is_open){
                itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            }else{
                itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            }

        }
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws every row, since no change
     * ranges are known.
     */
    fun setCategories(items: ArrayList<RealmObject>){
        this.items = items

        notifyDataSetChanged()
    }

}
