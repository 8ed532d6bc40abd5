/*
 * Binds a show-page ImageItem into a program card. It loads the picture with Glide, shows either
 * the extra info or the subtitle, sets the title and sends taps to the click listener. It also
 * draws a watch-progress bar from the history record that Core.historyManager returns for the
 * item's VCM id. The bottom shadow follows the progress bar, and the lock icon follows the item's
 * locked flag.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.view.View
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.databinding.ProgramVhItemCardBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class ShowPageVodItemVH(val binding: ProgramVhItemCardBinding, private val resultOnClickListener: ResultOnClickListener) : ShowPageBaseItemVH(binding.root) {

    init {
        binding.programCardImage.clipToOutline = true
    }

    override fun bind(vodItem: BaseItem) {
        // Any BaseItem other than an ImageItem throws ClassCastException at this cast.
        val item = vodItem as ImageItem

        Glide.with(binding.programCardImage).load(item.picUrl).into(binding.programCardImage)
        if (item.extraInfo.isNotBlank()) {
            binding.programExtraInfo.text = item.extraInfo
            binding.programExtraInfo.visibility = View.VISIBLE
            binding.programSubtitle.visibility = View.GONE
        } else{
            binding.programSubtitle.text = item.subtitle
            binding.programSubtitle.visibility = View.VISIBLE
            binding.programExtraInfo.visibility = View.GONE
        }
        binding.programTitle.text = item.title


        itemView.setOnClickListener {
            resultOnClickListener.onItemClick(vodItem)
            resultOnClickListener.reportClick(vodItem.clickItem)
        }
        //progress bar
        val historyItem: HistoryItem = Core.historyManager.getHistoryItemByVcmId(item.itemVcmId)
        binding.programProgressbar.apply {
            // The bar appears only when both durations are positive, and progress is capped at the
            // duration: a video of 600 with 750 watched gets max 600 and progress 600.
            visibility = if(historyItem.videoDuration > 0 && historyItem.watchedDuration > 0) View.VISIBLE else View.GONE
            if (visibility == View.VISIBLE) {
                max = historyItem.videoDuration
                progress = if(historyItem.watchedDuration <= historyItem.videoDuration)historyItem.watchedDuration else historyItem.videoDuration

            }
        }
        // INVISIBLE rather than GONE keeps the shadow's space in the layout when no progress is
        // shown.
        binding.bottomShadow.visibility = if(binding.programProgressbar.visibility == View.VISIBLE) View.VISIBLE else View.INVISIBLE

        binding.lockImage.visibility = if (item.isLocked) View.VISIBLE else View.GONE
    }

}
