/*
 * Drives a search/index list: for each item, SearchIndexItemManager gives the view type and builds
 * the holder, and this adapter decides how each holder is bound. Title, tab and skeleton rows span
 * the full width of a staggered grid and receive the menu titles, the icon flag and the last
 * selected tab; empty-program rows get the item's title, and all other rows get the item and the
 * result listener. The adapter also acts as a TabListener that drops repeated tab selections
 * before forwarding them, and it notifies a registered ListChangeListener whenever a submitted
 * list has been applied.
 */
package com.melbera.mako.VOD.controller.adapters.searchpage

import android.util.Log
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.EmptyProgramVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexSearchSkeletonVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.model.IndexSearchMenuItem
import com.melbera.mako.VOD.model.IndexSearchMenuType
import com.melbera.mako.VOD.utils.managers.SearchIndexItemManager
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.melbera.mako.VOD.view.TabListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.Item

class ItemAdapter(
    private val resultOnClickListener: ResultOnClickListener,
    val tabListener: TabListener,
    dialogOnClickListener: DialogRecyclerOnClickListener
) : ListAdapter<BaseItem, BaseItemVH>(DiffCallBack()), TabListener {

    private val itemManager = SearchIndexItemManager(this, dialogOnClickListener)
    private var lastTabPosition = 0
    private var listChangeListener: ListChangeListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemVH {
        val vh = itemManager.createViewHolder(parent, viewType)

        if (vh is IndexGenreTitleVH || vh is TabsVH || vh is IndexSearchSkeletonVH) {
            Log.d("checkDiff", "onCreateViewHolder: type = ${vh::class.java} ")
            // These header-type holders are never put into the recycle pool, so each one is
            // created fresh for its position.
            vh.setIsRecyclable(false)
        }
        return vh
    }

    override fun onBindViewHolder(holder: BaseItemVH, position: Int) {
        if (holder is IndexGenreTitleVH
            || holder is TabsVH
            || holder is IndexSearchSkeletonVH
        ) {
            // The cast requires the list to be laid out by a StaggeredGridLayoutManager; full span
            // stretches the row across all columns.
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
            // If the item is not an IndexSearchMenuItem, the holder still binds, with no titles
            // and no icon.
            holder.bind(
                (getItem(position) as? IndexSearchMenuItem)?.titles ?: listOf(),
                (getItem(position) as? IndexSearchMenuItem)?.showIcon ?: false,
                lastTabPosition
            )
        } else if (holder is EmptyProgramVH) {
            val item = getItem(position) as? Item
            val title = item?.title ?: ""
            holder.bind(listOf(title))
        } else {
            holder.bind(getItem(position), resultOnClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return itemManager.setViewType(getItem(position))
    }

    /**
     * The callback is kept after this call, so it also fires for later plain submitList calls
     * until it is replaced.
     */
    fun submitListWithCallback(list: List<BaseItem>?, callback: ListChangeListener) {
        listChangeListener = callback
        submitList(list)
    }

    override fun onCurrentListChanged(previousList: List<BaseItem?>, currentList: MutableList<BaseItem?>) {
        val types = currentList.map {
            (it as? IndexSearchMenuItem)?.type
        }
        Log.d("checkDiff", "onCurrentListChanged: $types")
        // This runs once ListAdapter has applied the new list, so the listener sees the updated
        // currentList.
        listChangeListener?.onCurrentListChanged()

        super.onCurrentListChanged(previousList, currentList)
    }

    override fun onTabSelected(position: Int) {
        Log.d("checkDiff", "onTabSelected: position = $position | lastTabPosition = $lastTabPosition")
        // Selecting the tab that is already current is dropped; for example, lastTabPosition 2
        // with position 2 does nothing.
        if (lastTabPosition != position) {
            lastTabPosition = position
            tabListener.onTabSelected(position)
        }
    }

    fun resetTabs() {
        // -1 matches no tab, so the next selection, even of tab 0, is forwarded; header rows bound
        // before then also receive -1.
        lastTabPosition = -1
    }

    fun interface ListChangeListener {
        fun onCurrentListChanged()
    }


    private class DiffCallBack : DiffUtil.ItemCallback<BaseItem>() {

        override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {

            if (oldItem is IndexSearchMenuItem && newItem is IndexSearchMenuItem) {
                Log.d("checkDiff", "areItemsTheSame: old type = ${oldItem.type} | new type =  ${newItem.type}")
                // Only a pair of Tab rows is matched, which keeps the tab strip holder in place
                // across lists; every other row is treated as removed and reinserted on each
                // submit.
                if (oldItem.type == IndexSearchMenuType.Tab && newItem.type == IndexSearchMenuType.Tab) {
                    return true
                }
            }
            return false
        }

        override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
            if (oldItem is IndexSearchMenuItem && newItem is IndexSearchMenuItem) {
                Log.d("checkDiff", "areContentsTheSame: old type = ${oldItem.type} | new type =  ${newItem.type}")
                if (oldItem.type == IndexSearchMenuType.Tab && newItem.type == IndexSearchMenuType.Tab) {
                    return true
                }
            }
            return false
        }
    }
}
