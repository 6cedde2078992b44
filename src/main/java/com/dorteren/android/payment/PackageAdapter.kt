/*
 * Binds a list of Package items to cards in a RecyclerView, each showing a title, description, VND
 * price and image, with a buy button that reports the tapped item and its index to the
 * OnPackageClickListener given at construction. The adapter inflates each card, can resize it to a
 * fixed width, and hands binding to the inner holder, which reads its item through the base
 * adapter's getDataPosition.
 */
package com.dorteren.android.payment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorteren.android.R
import com.dorteren.android.base.BaseRecyclerAdapter
import com.dorteren.android.base.ItemViewHolder
import com.dorteren.android.models.Package
import com.dorteren.android.utils.CurrencyUtils
import com.dorteren.android.utils.ScreenUtils
import com.dorteren.android.utils.Utilities

class PackageAdapter(context: Context, private val fullWidth: Boolean, val listener: OnPackageClickListener):
    BaseRecyclerAdapter<Package, PackageAdapter.PackageViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.aurora_item_package, parent, false)
        // The fixed width is 0.88 of the screen width less dpFromPx(20f), truncated toward zero,
        // so a 1000-pixel screen gives 880 minus that value; the cast needs the context to be an
        // Activity.
        if (fullWidth) {
            view.layoutParams = RecyclerView.LayoutParams(((0.88 * ScreenUtils.getWidthScreen(
                context as Activity
            )) - CurrencyUtils.dpFromPx(20f, context)).toInt(),
                RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        return PackageViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.onBind(position)
    }

    inner class PackageViewHolder(view: View): ItemViewHolder(view) {

        @SuppressLint("SetTextI18n")
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = getDataPosition(position) as Package
            itemView.findViewById<TextView>(R.id.item_package_tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.item_package_tv_desc).text = item.desc
            // The price is formatted from the value's string form, with the currency code on a
            // second line.
            itemView.findViewById<TextView>(R.id.item_package_tv_money).text = "${CurrencyUtils.formatVnCurrence(item.valueVND.toString())}\nVND"
            // With no image string, the view shows the layout's own image again, not that of the
            // package it showed before.
            if (!Utilities.isStringNullOrEmpty(item.image)) {
                val image = Uri.parse(item.image)
                if (image != null)
                    itemView.findViewById<ImageView>(R.id.item_package_iv).setImageURI(image)
            } else {
                itemView.findViewById<ImageView>(R.id.item_package_iv).setImageResource(R.drawable.launcher)
            }
            // The item is looked up again when tapped, by the position bound here, rather than
            // captured now.
            itemView.findViewById<TextView>(R.id.item_package_tv_buy).setOnClickListener {
                listener.onClickItem(getDataPosition(position) as Package, position)
            }
        }
    }

    /**
     * Implemented by the adapter's owner to act on a buy tap.
     */
    interface OnPackageClickListener {
        fun onClickItem(item: com.dorteren.android.models.Package, position: Int)
    }
}
