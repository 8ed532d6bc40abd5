/*
 * Binds one item in the player's more-episodes list: its picture, title and extra info, plus a
 * click forwarded to the optional MoreEpisodesClickListener. A watch-progress bar is filled from
 * the history entry that Core.historyManager returns for the item's VCM id. The bottom shadow
 * appears only together with that bar. The lock badge appears only when the layout has one and the
 * item is locked.
 */
package com.melbera.mako.VOD.controller.viewholders.player

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.view.player.MoreEpisodesClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.Item

class MoreEpisodesVH(itemView: View, private val moreEpisodesClickListener: MoreEpisodesClickListener?) : PlayerBaseItemVH(itemView) {
    private val title: TextView = itemView.findViewById(R.id.item_title)
    private val extraInfo: TextView = itemView.findViewById(R.id.item_extra_info)
    private val image: ImageView = itemView.findViewById(R.id.more_episodes_image)
    private val shadowBottom: ImageView = itemView.findViewById(R.id.bottom_shadow)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.btn_progress_bar)
    /**
     * Nullable, so layouts without lock_image still bind, because every use below goes through ?.
     */
    private val lockImage: ImageView? = itemView.findViewById(R.id.lock_image)

    init {
        image.clipToOutline = true
        lockImage?.clipToOutline = true
    }

    override fun bind(item: BaseItem) {
        Glide
                .with(image)
                .load((item as Item).picUrl).into(image)
        image.clipToOutline = true
        // After this cast, item is treated as an ImageItem, so the extraInfo read below comes from
        // it.
        title.text = (item as ImageItem).title
        extraInfo.text = item.extraInfo
        // With a null listener the item still receives the click, but nothing happens.
        itemView.setOnClickListener { moreEpisodesClickListener?.onMoreEpisodesItemClick(item) }

        val historyManager = Core.historyManager
        val historyItemByVcmId = historyManager.getHistoryItemByVcmId(item.itemVcmId)
        // The bar appears only when both durations are above zero, so an unwatched item or one
        // with an unknown length shows no bar.
        progressBar.visibility = if (historyItemByVcmId.videoDuration > 0 && historyItemByVcmId.watchedDuration > 0) View.VISIBLE else View.GONE
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.max = historyItemByVcmId.videoDuration
            // Caps progress at the duration: a videoDuration of 1200 with a watchedDuration of
            // 1500 gives a progress of 1200.
            progressBar.progress = if (historyItemByVcmId.watchedDuration > historyItemByVcmId.videoDuration) historyItemByVcmId.videoDuration else historyItemByVcmId.watchedDuration
        }
        shadowBottom.visibility = if (progressBar.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        lockImage?.visibility = if ((item as? ImageItem)?.isLocked == true) View.VISIBLE else View.GONE
    }
}
