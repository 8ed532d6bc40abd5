/*
 * RecyclerView holder base for index and search rows; subclasses override the title-list bind for
 * text rows or the item bind for clickable content.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.Item

open class BaseItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(titles: List<String>, showIcon: Boolean = false, position: Int = 0) {
    }

    open fun bind(item: BaseItem, resultOnClickListener: ResultOnClickListener) {
        itemView.setOnClickListener {
            resultOnClickListener.onItemClick(item)
            // as? gives reportClick null when the item is not an Item; onItemClick always runs
            // first.
            resultOnClickListener.reportClick((item as? Item)?.clickItem)
        }
    }
}
