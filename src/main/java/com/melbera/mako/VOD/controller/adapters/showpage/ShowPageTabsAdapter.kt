/*
 * Shows a list of tab titles as a single row that holds the whole tab strip. The row's TabsVH gets
 * a wrapping listener that stores the picked position in lastTabPosition before passing it on to
 * the caller's TabListener. Each rebind hands that stored position back to the holder, so the
 * selection is restored, and resetTabs clears it.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.databinding.VhTabsRowBinding
import com.melbera.mako.VOD.view.TabListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.managers.CoreUtils

class ShowPageTabsAdapter(var tabs: List<String> = mutableListOf(), private val tabListener: TabListener) : RecyclerView.Adapter<TabsVH>() {
    /**
     * -1 means no tab has been picked since creation or the last resetTabs call.
     */
    private var lastTabPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabsVH {
        val binding = VhTabsRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val listener = object : TabListener {
            override fun onTabSelected(position: Int) {
                // Stored before forwarding so the next onBindViewHolder passes this position back
                // to the holder.
                lastTabPosition = position
                tabListener.onTabSelected(position)
            }
        }
        return TabsVH(binding, listener).apply {
            setIsRecyclable(false)
        }
    }

    override fun getItemCount(): Int {
        // Always one item, because the single holder binds the whole tabs list at once.
        return 1
    }

    override fun onBindViewHolder(holder: TabsVH, position: Int) {
        Log.d("checkSeason", "ShowPageTabsAdapter onBindViewHolder: tabs size = ${tabs.size}")
        // On tablets, left and right padding are each set to 24 times the value from Utils.getDp;
        // top and bottom stay 0.
        if (CoreUtils.isTablet(holder.itemView.context)) holder.itemView.setPadding(Utils.getDp(holder.itemView.context).toInt() * 24, 0, Utils.getDp(holder.itemView.context).toInt() * 24, 0)
        holder.bind(tabs, false, lastTabPosition)
    }

    fun resetTabs() {
        lastTabPosition = -1
    }
}
