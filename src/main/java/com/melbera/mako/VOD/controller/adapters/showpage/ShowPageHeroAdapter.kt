/*
 * Shows a single hero row built from hero and vodItem. A tablet layout or a phone layout is picked
 * through MainConfig.getIsTablet when the holder is created. The click listener goes to the
 * holder's constructor. Because hero and vodItem are mutable and read on every bind, reassigning
 * them takes effect only once the row is rebound.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageHeroVH
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.Hero
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class ShowPageHeroAdapter(
    var hero: Hero,
    var vodItem: ImageItem,
    private val resultOnClickListener: ResultOnClickListener
) : RecyclerView.Adapter<ShowPageHeroVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPageHeroVH {
        val view = if (MainConfig.getIsTablet(parent.context)) LayoutInflater.from(parent.context)
            .inflate(R.layout.program_vh_item_hero_tablet, parent, false)
        else LayoutInflater.from(parent.context)
            .inflate(R.layout.program_vh_item_hero, parent, false)

        return ShowPageHeroVH(view, resultOnClickListener)
    }

    override fun onBindViewHolder(holder: ShowPageHeroVH, position: Int) {
        holder.bind(hero, vodItem)
    }

    override fun getItemCount(): Int = 1
}
