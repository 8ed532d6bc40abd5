/*
 * Shows the current season's title and, when there is more than one season, a drop-down arrow
 * whose click opens a season dialog at the current index.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.content.Context

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.databinding.ProgramVhItemSeasonBinding
import com.jalnovan.twelvePlusCore.model.menuItems.BaseSeason
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

class ShowPageSeasonTitleVH(
    val binding: ProgramVhItemSeasonBinding,
    private val dialogOnClickListener: DialogRecyclerOnClickListener,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(items: ArrayList<MenuItem>, context: Context) {

        // Every item must be a BaseSeason. The first one marked current gives the title, and its
        // index is stored in the tag for the dialog.
        for (i in items.indices)
            if ((items[i] as BaseSeason).current) {
                binding.title.text = (items[i] as BaseSeason).seasonTitle
                binding.title.tag = i
                break
            }

        // With one season or none, no arrow is shown and a click does nothing.
        if (items.size <= 1)
            binding.title.icon = null
        else
            binding.title.icon =
                AppCompatResources.getDrawable(context, R.drawable.ic_baseline_arrow_drop_down_24)

        binding.title.setOnClickListener {
            if (items.size > 1)
                dialogOnClickListener.openDialog(items, binding.title.tag as Int)
        }
    }
}
