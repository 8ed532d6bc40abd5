/*
 * Lists episodes through a ListAdapter, so each submitted list is diffed and only changed rows are
 * updated. The episode whose itemVcmId equals currentItemVcmId gets view type 0, which uses the
 * selected layout with its play-now label drawn in front; all others get type 1 and the idle
 * layout. Both layouts hide the indication icon, and clicks reach the optional listener through
 * MoreEpisodesVH.
 */
package com.melbera.mako.VOD.controller.adapters.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.player.MoreEpisodesVH
import com.melbera.mako.VOD.view.player.MoreEpisodesClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.Item
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

open class MoreEpisodesAdapter(
        private val currentItemVcmId: String,
        private val moreEpisodesClickListener: MoreEpisodesClickListener?
) : ListAdapter<BaseItem, MoreEpisodesVH>(DiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreEpisodesVH
    {
        val view : View
        if(viewType == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.more_episodes_list_item_selected, parent, false)
            // Raised above its sibling views in the selected layout so that it draws on top of
            // them.
            view.findViewById<TextView>(R.id.play_now).bringToFront()
        }else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.more_episodes_list_item_idle, parent, false)
        }
        view.findViewById<ImageView>(R.id.indication).visibility = View.GONE
        val moreEpisodesVH = MoreEpisodesVH(view, moreEpisodesClickListener)
        moreEpisodesVH.setIsRecyclable(false)
        return moreEpisodesVH
    }

    override fun onBindViewHolder(holder: MoreEpisodesVH, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    // 0 marks the episode that is currently playing, 1 any other episode
    override fun getItemViewType(position: Int): Int {
        // Every item must be an ImageItem; any other BaseItem makes this cast throw.
        val item = getItem(position) as ImageItem
        return if(item.itemVcmId != currentItemVcmId) 1
        else 0
    }

    private class DiffCallBack : DiffUtil.ItemCallback<BaseItem>() {

        override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
            // Any two MenuItems count as the same row, while areContentsTheSame returns false for
            // them, so they are always rebound in place.
            if (oldItem is MenuItem && newItem is MenuItem) return true
            if (oldItem is Item && newItem is Item)
            {
                // Blank ids never match, so such items are treated as removed and inserted rather
                // than updated.
                if (oldItem.itemVcmId == newItem.itemVcmId && oldItem.itemVcmId.isNotBlank() && newItem.itemVcmId.isNotBlank())
                {
                    return true
                }

            }
            return false
        }

        override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean
        {
            if (oldItem is MenuItem && newItem is MenuItem) return false
            if (oldItem is Item && newItem is Item)
            {
                // A same-id episode whose picture or title changed is rebound; changes to other
                // fields are ignored.
                if(oldItem.picUrl == newItem.picUrl && oldItem.title == newItem.title)
                    return true
            }

            return false
        }
    }
}
