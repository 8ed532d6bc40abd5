/*
 * Adapts a list of BaseFeedItem rows into a RecyclerView, giving ad rows a BaseAdFeedVH and all
 * other rows a BaseVideoFeedVH. Rows are diffed by vcmId, and their stable ids come from the same
 * key. Attach, detach and recycle events are passed on to each holder, which is where playback
 * starts and stops. A one-shot listener can be handed in with a new list and is told when that
 * list is committed.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jalnovan.kscore.databinding.BaseFeedItemBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.helpers.ListChangeListener

open class BaseFeedAdapter(val callBacks: BaseFeedCallBacks) : ListAdapter<BaseFeedItem, BaseFeedVH<*>>(DiffCallBack()) {
   companion object {
       val ITEM_TYPE_FEED = 0
       val ITEM_TYPE_AD = 1
   }

    init {
        setHasStableIds(true)
    }


    /**
     * Both holder kinds inflate the same outer BaseFeedItemBinding root, and any view type other
     * than ITEM_TYPE_AD falls through to the video holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedVH<*> {
        Log.d("creation","onCreateViewHolder: type = $viewType")
        return when (viewType) {
            ITEM_TYPE_AD -> BaseAdFeedVH(BaseFeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root, callBacks)
            else -> BaseVideoFeedVH(BaseFeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root, callBacks)
        }
    }

    override fun onBindViewHolder(holder: BaseFeedVH<*>, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * super runs before onAttach here, while on detach the holder hook runs before super, so the
     * holder's own work happens inside the attached span.
     */
    override fun onViewAttachedToWindow(holder: BaseFeedVH<*>) {
        Log.d("multi","onViewAttachedToWindow: ")
        super.onViewAttachedToWindow(holder)
        holder.onAttach()
    }

    override fun onViewDetachedFromWindow(holder: BaseFeedVH<*>) {
        holder.onDetach()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: BaseFeedVH<*>) {
        holder.onRecycled()
        super.onViewRecycled(holder)
    }

    private var listChangeListener : ListChangeListener? = null
    fun submitListWithCallback(list: List<BaseFeedItem>?, callback: ListChangeListener) {
        listChangeListener = callback
        submitList(list)
    }
    /**
     * The listener is one-shot: it fires on the next committed list and is then cleared, so a
     * later plain submitList does not call it again.
     */
    override fun onCurrentListChanged(previousList: MutableList<BaseFeedItem>, currentList: MutableList<BaseFeedItem>) {
        Log.d("checkDiff","onCurrentListChanged")
        listChangeListener?.onCurrentListChanged()
        listChangeListener = null
        super.onCurrentListChanged(previousList, currentList)
    }

    private class DiffCallBack : DiffUtil.ItemCallback<BaseFeedItem>() {
        override fun areItemsTheSame(oldItem: BaseFeedItem, newItem: BaseFeedItem): Boolean {
            return oldItem.vcmId == newItem.vcmId
        }
        /**
         * Contents match only when both items are the same subclass and are equal. A FeedItem and
         * an AdFeedItem that share a vcmId count as the same row with changed contents, so the row
         * is rebound.
         */
        override fun areContentsTheSame(oldItem: BaseFeedItem, newItem: BaseFeedItem): Boolean {
            return when {
                oldItem is FeedItem && newItem is FeedItem -> oldItem == newItem
                oldItem is AdFeedItem && newItem is AdFeedItem -> oldItem == newItem
                else -> false
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Rows are matched by vcmId, so the stable id comes from it too.
        return currentList[position].vcmId.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is AdFeedItem -> ITEM_TYPE_AD
            else -> ITEM_TYPE_FEED
        }
    }
}
