/*
 * Binds a homepage item into a RecyclerView row. It loads the item's picture with Glide into an
 * optional image view and tags the row with the item. On tap it notifies the listener, then sends
 * a JSON click report built from the item's clickItem string. Subclasses call bind first and then
 * set their own layout fields, so the shared image and click handling run before their changes.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem
import org.json.JSONException
import org.json.JSONObject

open class LobbyBaseItemVH(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Looked up once on first use and null when the layout has no view with this id, so every use
     * goes through a safe call.
     */
    internal val image: ImageView? by lazy {
        itemView.findViewById(R.id.image)
    }

    init {
        image?.clipToOutline = true
    }

    /**
     * The cast means any BaseItem that is not a HomepageItem throws ClassCastException here.
     */
    open fun bind(baseItem: BaseItem, resultOnClickListener: ResultOnClickListener) {
        (baseItem as HomepageItem).also { item ->
            itemView.tag = item
            image?.let {
                Glide.with(it).load(item.picUrl).into(it)
            }

            itemView.setOnClickListener {
                resultOnClickListener.onItemClick(baseItem)

                try {

                    val jsonObject = JSONObject(
                        baseItem.clickItem
                    ).apply {
                        // Location fields are added only when orderingLocation is at least 1. For
                        // example, orderingLocation 3 clicked at adapter position 0 gives
                        // teaser_location 1 and component_location 2. The position is read at
                        // click time, not at bind time.
                        if (baseItem.orderingLocation - 1 >= 0) {
                            put("teaser_location", absoluteAdapterPosition + 1)
                            put("component_location", baseItem.orderingLocation - 1)
                        }
                    }

                    resultOnClickListener.reportClick(jsonObject.toString())
                } catch (e: JSONException) {
                    Log.e("ClickReport", "Error creating JSON report", e)
                }
            }
        }
    }
}
