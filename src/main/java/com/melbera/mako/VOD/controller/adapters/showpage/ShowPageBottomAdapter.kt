/*
 * Lays out BaseItem cells in a grid of span columns through ListAdapter, diffing new lists with
 * DiffCallBack. ShowPageItemManager picks the view type per item and builds holders that share
 * resultOnClickListener. On tablets each cell's horizontal padding depends on its column. Credits
 * are matched by text and images by itemVcmId; other item kinds never match.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.util.Log
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageBaseItemVH
import com.melbera.mako.VOD.utils.managers.ShowPageItemManager
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class ShowPageBottomAdapter(private val resultOnClickListener: ResultOnClickListener) :
    ListAdapter<BaseItem, ShowPageBaseItemVH>(DiffCallBack()) {

    private val itemManager = ShowPageItemManager()

    /**
     * Column count, which the caller sets before binding; it must stay at least 1 because position
     * % span divides by it.
     */
    var span: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPageBaseItemVH =
        itemManager.createViewHolder(parent, viewType, resultOnClickListener)

    override fun onBindViewHolder(holder: ShowPageBaseItemVH, position: Int) {

        if (CoreUtils.isTablet(holder.itemView.context)) {
            val padding = Utils.getDp(holder.itemView.context).toInt() * 24
            val offset = Utils.getDp(holder.itemView.context).toInt() * 6
            // Example with span 3: position 3 gives column 0 (offset left, padding right),
            // position 4 gives column 1 (offset on both sides), position 5 gives column 2 (padding
            // left, offset right). With span 1 every position falls in the first branch.
            when (position % span) {
                0 -> holder.itemView.setPadding(offset, 0, padding, 0)
                span - 1 -> holder.itemView.setPadding(padding, 0, offset, 0)
                else -> holder.itemView.setPadding(offset, 0, offset, 0)
            }
        }

        // Logs the row index (position / span) and the column index (position % span) for each
        // bind.
        Log.d(
            "checkIndex",
            "onBindViewHolder: $position / $span = ${position / span} | $position % $span = ${position % span}"
        )

        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int = itemManager.setViewType(getItem(position))

    private class DiffCallBack : DiffUtil.ItemCallback<BaseItem>() {
        override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
            // Items of different classes are never the same item, so the casts below only run on
            // matching types.
            if (oldItem::class.java == newItem::class.java) {
                return if (oldItem is CreditItem) {
                    oldItem.text == (newItem as CreditItem).text
                } else if (oldItem is ImageItem) {
                    oldItem.itemVcmId == (newItem as ImageItem).itemVcmId
                } else false
            } else return false
        }

        override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
            // DiffUtil calls this only after areItemsTheSame returned true, so newItem has
            // oldItem's class here. Credits never rebind, and images rebind when any of the six
            // compared fields differs.
            return if (oldItem is CreditItem) true
            else if (oldItem is ImageItem) {
                val item = newItem as ImageItem
                oldItem.channelId == item.channelId && oldItem.picUrl == item.picUrl && oldItem.extraInfo == item.extraInfo && oldItem.title == item.title && oldItem.itemVcmId == item.itemVcmId && oldItem.galleryChannelId == item.galleryChannelId
            } else false
        }
    }
}
