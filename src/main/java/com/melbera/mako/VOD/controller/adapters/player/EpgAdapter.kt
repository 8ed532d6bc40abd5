/*
 * Shows a list of EPG entries, and each entry's isPlaying flag picks one of two row layouts.
 * getItemViewType turns that flag into a view type, and onCreateViewHolder uses the type to choose
 * the layout; every row is bound through EpgVH with the shared click listener.
 */
package com.melbera.mako.VOD.controller.adapters.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.player.EpgVH
import com.melbera.mako.VOD.view.player.EpgClickListener
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem

class EpgAdapter(
    private val epgItems: ArrayList<EpgItem>,
    private val epgClickListener: EpgClickListener
) : RecyclerView.Adapter<EpgVH>() {

    enum class ViewTypes(val type: Int) {
        EMPTY(0), LIVE(1), IDLE(2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpgVH
    {
        
        val view : View
        
        // Only LIVE gets the selected layout; IDLE and any other code fall through to the idle
        // layout.
        if(viewType == ViewTypes.LIVE.type) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.more_episodes_list_item_selected, parent, false)

        }else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.more_episodes_list_item_idle, parent, false)

        }

        val epgVH = EpgVH(view, epgClickListener)
        // The holder is kept out of the recycled pool, so a row scrolled off screen is not reused
        // for another position.
        epgVH.setIsRecyclable(false)
        return epgVH
    }

    override fun onBindViewHolder(holder: EpgVH, position: Int) = holder.bind(epgItems[position])

    override fun getItemViewType(position: Int): Int {

        return if (epgItems[position].isPlaying)
            ViewTypes.LIVE.type
        else
            ViewTypes.IDLE.type
    }

    override fun getItemCount() = epgItems.size
}
