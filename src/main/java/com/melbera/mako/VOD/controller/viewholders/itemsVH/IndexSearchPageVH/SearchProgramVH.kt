/*
 * Binds a program tile: base click handling plus a Glide image load into a view clipped to its
 * outline.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH

import com.bumptech.glide.Glide
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.databinding.IndexVhItemProgramBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.Item

class SearchProgramVH(val binding: IndexVhItemProgramBinding) : BaseItemVH(binding.root) {

    init {
        // Set once at creation because the root view is fixed for the holder's life; children are
        // clipped to the root's outline.
        binding.root.clipToOutline = true
    }

    override fun bind(item: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(item, resultOnClickListener)
        Glide.with(itemView.context)
            .load((item as Item).picUrl).into(binding.indexProgramImage)
    }
}
