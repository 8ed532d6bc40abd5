/*
 * Binds the items of one HomepageComponent into a nested horizontal list. Before each item is
 * handed to its holder with the click listener, it is stamped with its row index, the component
 * pid and the ordering location. The manager is created inside getItemViewType, and RecyclerView
 * calls that method before creating or binding a holder for a position.
 */
package com.melbera.mako.VOD.controller.adapters.lobby

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbyBaseItemVH
import com.melbera.mako.VOD.utils.managers.LobbyItemManager
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent
import com.jalnovan.twelvePlusCore.model.items.HomepageItem

/**
 * This class is used to present nested recyclerview items
 */
class RowItemsAdapter(
        private val homepageComponent: HomepageComponent,
        private val resultOnClickListener: ResultOnClickListener
) : RecyclerView.Adapter<LobbyBaseItemVH>() {

    /**
     * Reading this before getItemViewType has run throws UninitializedPropertyAccessException.
     */
    private lateinit var lobbyItemManager: LobbyItemManager

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LobbyBaseItemVH {
        return lobbyItemManager.createNestedViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: LobbyBaseItemVH, position: Int) {
        // The SPECIAL_BUTTONS view type keeps its own size. Only specialButtons items of that type
        // are switched to wrap-content width.
        if(holder.itemViewType != LobbyItemManager.ItemViewTypes.SPECIAL_BUTTONS.type) {
            // Sizing is driven by the component's layout, not by the item, so every non-special
            // holder in the row gets the same proportions.
            lobbyItemManager.setItemProportions(homepageComponent.componentLayout, holder.itemView.context)

            // Reapply the layout params
            holder.itemView.layoutParams?.let { holder.itemView.layoutParams = it }
        } else {
            if(homepageComponent.componentLayout == "specialButtons"){
                holder.itemView.layoutParams?.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }

        // Throws ClassCastException for any lobby item that is not a HomepageItem. The fields are
        // written onto the shared item object, so they stay set after binding.
        val homepageItem = homepageComponent.lobbyItems[position] as HomepageItem
        homepageItem.rowIndex = position
        homepageItem.pid = homepageComponent.pid
        homepageItem.orderingLocation = homepageComponent.orderingLocation

        holder.bind(homepageItem, resultOnClickListener)
    }

    override fun getItemCount(): Int {
        return homepageComponent.lobbyItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Replaces the manager on every lookup. Every position returns the same type, because the
        // type comes only from componentLayout.
        lobbyItemManager = LobbyItemManager()
        return lobbyItemManager.setNestedItemViewType(homepageComponent.componentLayout)
    }
}
