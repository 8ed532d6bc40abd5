/*
 * Binds a content card: the base click handling, the image through Glide, the text fields, and a
 * watch-progress bar driven by the history record looked up by the item's id.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH

import android.view.View
import android.widget.ProgressBar

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.databinding.IndexVhItemCardBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.Item

class SearchCardsVH(val binding: IndexVhItemCardBinding) : BaseItemVH(binding.root) {
    override fun bind(item: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(item, resultOnClickListener)

        // item must be both an Item and an ImageItem; each cast throws otherwise, and after the
        // casts item is smart-cast so programName, title and itemVcmId resolve.
        Glide.with(binding.indexCardImage)
            .load((item as Item).picUrl).into(binding.indexCardImage)
        binding.indexExtraInfo.text = (item as ImageItem).extraInfo
        binding.indexProgramName.text = item.programName
        binding.indexTitle.text = item.title

        val historyItem: HistoryItem = Core.historyManager.getHistoryItemByVcmId(item.itemVcmId)
        val progressBar: ProgressBar = binding.btnProgressBar
        // Watch progress is shown only for items that were partly watched
        progressBar.isVisible =
            (historyItem.videoDuration > 0) && (historyItem.watchedDuration > 0)
        if(progressBar.isVisible) {
            progressBar.max = historyItem.videoDuration
            // Progress is capped at the duration, e.g. duration 600 and watched 720 shows 600, a
            // full bar.
            progressBar.progress =
                if (historyItem.watchedDuration <= historyItem.videoDuration) historyItem.watchedDuration
                else historyItem.videoDuration
        }
        // The bottom shadow follows the bar; INVISIBLE rather than GONE keeps its layout space.
        if(progressBar.isVisible)binding.bottomShadow.visibility = View.VISIBLE else binding.bottomShadow.visibility = View.INVISIBLE
    }
}
