package com.melbera.mako.VOD.controller.viewholders.player

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.twelvePlusCore.model.items.BaseItem

/**
 * A row of the player's side lists: EPG rows bind an EpgItem, more-episodes rows a BaseItem.
 */
open class PlayerBaseItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(item: EpgItem) {}

    open fun bind(item: BaseItem) {}
}
