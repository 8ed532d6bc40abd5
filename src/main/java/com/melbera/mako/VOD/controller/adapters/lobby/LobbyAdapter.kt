/*
 * Feeds a list of HomepageComponent rows into a RecyclerView, with LobbyItemManager turning each
 * component's layout string into a view type and a matching holder. Each row holder's nested
 * horizontal recycler writes its first visible item into positionList, keyed by adapter position,
 * and onBindViewHolder reads it back to restore that row's scroll after binding. Hero holders get
 * window attach and detach callbacks, with the tablet or phone holder type chosen by platform.
 * History rows are refilled from the history manager on every bind, before the holder is bound.
 */
package com.melbera.mako.VOD.controller.adapters.lobby

import android.util.Log
import android.util.SparseIntArray
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.BaseLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.HeroLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.HeroTabletLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.LobbySpecialsRecyclerVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.RowLobbyVH
import com.melbera.mako.VOD.utils.managers.LobbyItemManager
import com.melbera.mako.VOD.view.LobbyAdapterCallBack
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent

import org.json.JSONObject

/**
 * The class is responsible for presenting the lobby components
 */
class LobbyAdapter(private val data: ArrayList<HomepageComponent>,
                   private val resultOnClickListener: ResultOnClickListener,
                   private val lobbyAdapterCallBack: LobbyAdapterCallBack
                   ) : RecyclerView.Adapter<BaseLobbyVH>() {

    // Remembers the first visible item of each row's nested recycler, keyed by adapter position
    private val positionList = SparseIntArray()
    /**
     * One manager serves view type lookup, holder creation and item sizing for every row.
     * setItemProportions must run before viewHeight is read.
     */
    private val lobbyItemManager = LobbyItemManager()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLobbyVH {
        val viewHolder = lobbyItemManager.createViewHolder(parent, viewType, resultOnClickListener, lobbyAdapterCallBack)

        // Specials and hero holders are never returned to the recycled pool, so RecyclerView does
        // not reuse them for other positions.
        viewHolder.setIsRecyclable(viewHolder !is LobbySpecialsRecyclerVH && viewHolder !is HeroLobbyVH && viewHolder !is HeroTabletLobbyVH)

        if(viewHolder is RowLobbyVH){
            viewHolder.binding.nestedHorizontalRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Reads adapterPosition when the scroll happens rather than capturing a
                    // position, because this holder can be rebound to a different row. A layout
                    // manager that is not linear stores 0.
                    positionList.put(viewHolder.adapterPosition, (viewHolder.binding.nestedHorizontalRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0)
                }
            })
        }

        if (viewHolder is HeroLobbyVH || viewHolder is HeroTabletLobbyVH)
            Log.d("onViewAttached", "onCreateViewHolder: ")

        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: BaseLobbyVH) {
        super.onViewAttachedToWindow(holder)
        // Only the holder type that matches the platform gets the callback. On a tablet a phone
        // hero holder is ignored, and the reverse holds on a phone.
        if (Core.appData.platform == "tablet") {
            if (holder is HeroTabletLobbyVH)
                holder.onAttachedToWindow()
        }
        else {
            if (holder is HeroLobbyVH)
                holder.onAttachedToWindow()
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseLobbyVH) {
        super.onViewDetachedFromWindow(holder)
        // Mirrors onViewAttachedToWindow, so each hero holder that got an attach callback also
        // gets the matching detach.
        if (Core.appData.platform == "tablet") {
            if (holder is HeroTabletLobbyVH)
                holder.onDetachedFromWindow()
        }
        else {
            if (holder is HeroLobbyVH)
                holder.onDetachedFromWindow()
        }
    }

    override fun onBindViewHolder(holder: BaseLobbyVH, position: Int) {
        val component = data[position]

        // Only the second row, at position 1, gets the gradient. Every other bind removes it,
        // because a reused holder may still carry it from position 1.
        if(position == 1)
            holder.addGrad()
        else
            holder.removeGrad()

        if(component.componentLayout == "history"){
            // When the newest history item differs from the first item currently in the row, the
            // saved scroll for this position is reset to 0. The user then sees the new first item
            // instead of an old offset.
            if (!component.lobbyItems.isNullOrEmpty() && Core.historyManager.historyItemsComp.isNotEmpty() && component.lobbyItems.first().itemVcmId != Core.historyManager.historyItemsComp.first().itemVcmId)
                positionList.put(position, 0)
            // The component's own list is cleared and refilled in place, so the entry in data
            // changes on every bind. With no history items, the row shows the single lastWatched
            // item.
            component.lobbyItems.clear()
            if (Core.historyManager.historyItemsComp.isNotEmpty())
                component.lobbyItems.addAll(Core.historyManager.historyItemsComp)
            else
                component.lobbyItems.add(Core.historyManager.lastWatched)

            for(item in component.lobbyItems){
                try {
                    // Adds referring_component with the component pid to each item's click JSON.
                    // An item whose clickItem cannot be parsed as JSON keeps its value, and the
                    // error is only logged.
                    item.clickItem = JSONObject(item.clickItem).put("referring_component", component.pid).toString()
                }catch (e: Exception){
                    Log.d("checkDomoClick", e.toString())
                }
            }
        }
        if(data[position].componentLayout == "bigItem")
            // bigItem rows are bound together with the click listener. Every other layout uses the
            // single-argument bind.
            holder.bind(component, resultOnClickListener)
        else
            holder.bind(component)

        // A row that has never been scrolled falls back to 0, so it opens at its first item.
        val scrollPosition = positionList.get(position, 0)

        if(component.componentLayout == "bigItem") {
            lobbyItemManager.setItemProportions(data[position].componentLayout, holder.itemView.context)
        }

        holder.scrollToPosition(scrollPosition)

        // If it is the last item in the lobby, we want to remove the divider and add a bottom margin
        if (position == data.lastIndex) {
            holder.removeDivider()

            if (holder.itemView.layoutParams is MarginLayoutParams) {
                val layoutParams = holder.itemView.layoutParams as MarginLayoutParams
                // The 34 bottom margin is set in raw pixels and is not scaled through getDp,
                // unlike the title margin below.
                layoutParams.setMargins(0,0,0,34)
            }
        }
        // If it is the specialButtons we want to modify the title margin, the height and the padding
        if(component.componentLayout == "specialButtons"){
            // Set start-margin to the titles
            holder.itemView.findViewById<TextView>(R.id.horizontal_recycler_title).apply {
                (layoutParams as MarginLayoutParams).marginStart = (16 * Utils.getDp(holder.itemView.context)).toInt()
            }
            // Runs before the height assignment, so viewHeight already holds the specialButtons
            // size when it is read.
            lobbyItemManager.setItemProportions(data[position].componentLayout, holder.itemView.context)

            // Set exact height from the item manager
            holder.itemView.layoutParams?.height = lobbyItemManager.viewHeight

            // Remove padding
            holder.itemView.findViewById<RecyclerView>(R.id.special_horizontal_recycler)?.apply {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        // The type depends only on componentLayout, so components with the same layout string
        // share one kind of holder.
        return lobbyItemManager.setViewType(data[position].componentLayout)
    }
}
