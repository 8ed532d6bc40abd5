/*
 * Does the same two-step job for show page rows: setViewType classifies a BaseItem by its runtime
 * class into a code, and createViewHolder builds the view-binding-backed holder for that code.
 * Only VOD cards receive the click listener. Any code without a case gets an empty cell.
 */
package com.melbera.mako.VOD.utils.managers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageBaseItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageCreditsItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageVodItemVH
import com.melbera.mako.VOD.databinding.ProgramVhItemCardBinding
import com.melbera.mako.VOD.databinding.ProgramVhItemCreditsBinding
import com.melbera.mako.VOD.model.CreditString
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class ShowPageItemManager {
    enum class ViewTypes(val type: Int) {
        VODS(1),
        CREDITS(2),
        HERO_CREDITS(3),
        SKELETON(4)
    }

    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        resultOnClickListener: ResultOnClickListener
    ): ShowPageBaseItemVH {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            ViewTypes.VODS.type -> {
                val binding = ProgramVhItemCardBinding.inflate(inflater, parent, false)
                ShowPageVodItemVH(binding, resultOnClickListener)
            }
            ViewTypes.CREDITS.type -> {
                val binding = ProgramVhItemCreditsBinding.inflate(inflater, parent, false)
                ShowPageCreditsItemVH(binding)
            }
            // Hero credits share the credits binding and holder with CREDITS; the two codes differ
            // only in value.
            ViewTypes.HERO_CREDITS.type -> {
                val binding = ProgramVhItemCreditsBinding.inflate(inflater, parent, false)
                ShowPageCreditsItemVH(binding)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_cell_vh, parent, false)
                ShowPageBaseItemVH(view)
            }
        }
    }

    /**
     * An ImageItem becomes a VOD card only with a non-empty itemVcmId; with "" it gets 0, the same
     * as any other item class, which createViewHolder's else branch draws as an empty cell.
     */
    fun setViewType(item: BaseItem): Int {
        return when (item) {
            is ImageItem -> if (item.itemVcmId != "") ViewTypes.VODS.type else 0
            is CreditString -> if (item.onlyCredits) ViewTypes.HERO_CREDITS.type else ViewTypes.CREDITS.type
            else -> 0
        }
    }
}
