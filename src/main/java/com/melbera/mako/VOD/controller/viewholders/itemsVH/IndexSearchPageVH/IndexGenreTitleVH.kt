/*
 * Renders a genre title button that can show a drop-down arrow and opens a dialog through the
 * injected listener when tapped; the holder itself serves as the click listener.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH

import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.databinding.IndexVhItemGenreTitleBinding

class IndexGenreTitleVH(
    val binding: IndexVhItemGenreTitleBinding,
    private val dialogOnClickListener: DialogRecyclerOnClickListener,
) :
    BaseItemVH(binding.root), View.OnClickListener {
    override fun bind(titles: List<String>, showIcon: Boolean, position: Int) {
        // The icon is cleared explicitly when showIcon is false, so a recycled holder does not
        // keep the arrow from an earlier row.
        if (showIcon)
            binding.indexTitle.icon = ResourcesCompat.getDrawable(itemView.context.resources, R.drawable.ic_baseline_arrow_drop_down_24, null)
        else binding.indexTitle.icon = null

        binding.indexTitle.setText(titles.first())
        binding.indexTitle.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        dialogOnClickListener.openDialog()
    }
}
