/*
 * Fills a card row with title, subtitle, watch-progress bar, duration, corner logo, lock icon and
 * caption, on top of the shared image and click handling. Progress comes from the item's entry in
 * the core history map, keyed by itemVcmId. Later steps deliberately overwrite visibility chosen
 * by earlier ones, so the order of blocks decides what is finally shown.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.databinding.HpVhItemCardsBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem

class LobbyCardsItemVH(val binding: HpVhItemCardsBinding) : LobbyBaseItemVH(binding.root) {

    init {
        image?.clipToOutline = true
        // Clipping the shadow as well as the image keeps both inside the card's outline shape.
        binding.bottomShadow.clipToOutline = true
    }

    override fun bind(lobbyItem: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(lobbyItem, resultOnClickListener)
        (lobbyItem as HomepageItem).also { item ->

            binding.cardTitle.text = item.title
            // A null or empty title hides the view so it takes no space.
            if (binding.cardTitle.text != null && binding.cardTitle.text != "") {
                binding.cardTitle.visibility = View.VISIBLE
            } else {
                binding.cardTitle.visibility = View.GONE
            }

            val historyItems = Core.historyManager.historyItems
            // This is null when the item has no viewing history, which leaves the progress bar
            // hidden unless a later branch shows it.
            val historyItem = historyItems[item.itemVcmId]
            binding.cardSubtitle.text = item.extraInfo

            if (binding.cardSubtitle.text != null && binding.cardSubtitle.text != "") {
                binding.cardSubtitle.visibility = View.VISIBLE
            } else {
                binding.cardSubtitle.visibility = View.GONE
            }

            // These are reset on every bind because rows are recycled and would otherwise keep the
            // previous item's state.
            binding.btnProgressBar.visibility = View.GONE
            binding.duration.visibility = View.GONE
            binding.bottomShadow.visibility = View.GONE

            if (historyItem != null) {
                binding.btnProgressBar.visibility = View.VISIBLE
                binding.btnProgressBar.max = historyItem.videoDuration
                binding.btnProgressBar.progress = historyItem.watchedDuration
                binding.bottomShadow.visibility = View.VISIBLE
            }

            // This check is case-sensitive and needs the hyphen, unlike the broader video check
            // further down.
            if (lobbyItem.pageUrl.contains("Video-")) {
                if (item.duration.isNotEmpty()) {
                    binding.duration.text = item.duration
                    binding.duration.visibility = View.VISIBLE
                }
                binding.bottomShadow.visibility = View.VISIBLE
            }

            // A HistoryItem whose hero has a logo uses that logo, otherwise reduceLogo is used; if
            // both are empty, the logo and its corner shadow are hidden.
            if (lobbyItem is HistoryItem && lobbyItem.hero.logo.isNotEmpty() || item.reduceLogo.isNotEmpty()) {
                Glide.with(binding.reduceLogo)
                    .load(if (lobbyItem is HistoryItem && lobbyItem.hero.logo.isNotEmpty()) lobbyItem.hero.logo else item.reduceLogo)
                    .into(binding.reduceLogo)
                binding.reduceLogo.visibility = View.VISIBLE
                binding.cornerShadow.visibility = View.VISIBLE
            } else {
                binding.reduceLogo.visibility = View.GONE
                binding.cornerShadow.visibility = View.GONE
            }
            // This replaces the earlier bottomShadow decisions: the shadow shows only when
            // progress is visible or a duration exists.
            binding.bottomShadow.visibility =
                if (binding.btnProgressBar.visibility == View.VISIBLE || item.duration.isNotEmpty()) View.VISIBLE else View.GONE
            binding.lockImage.visibility = if (item.isLocked) View.VISIBLE else View.GONE

            // Locked items never show a caption, even when one is set.
            if (item.caption.isNotEmpty() && !item.isLocked) {
                binding.caption.visibility = View.VISIBLE
                binding.caption.text = item.caption
            } else {
                binding.caption.visibility = View.GONE
            }

            // For pages whose URL contains "video" or "Video", the logo, corner shadow and bottom
            // shadow are forced visible. This overrides the choices made above, and reduceLogo is
            // loaded even if it is empty.
            if (lobbyItem.pageUrl.contains("video") || lobbyItem.pageUrl.contains("Video")) {

                historyItem?.let { historyItemValue ->
                    binding.duration.layoutParams =
                        (binding.duration.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            // setMargins takes pixels, so this offset is right 25px and bottom
                            // 50px, not dp.
                            setMargins(0, 0, 25, 50)
                        }
                    binding.btnProgressBar.visibility = View.VISIBLE
                    binding.btnProgressBar.max = historyItemValue.videoDuration
                    binding.btnProgressBar.progress = historyItemValue.watchedDuration
                }

                Glide.with(binding.reduceLogo).load(item.reduceLogo).into(binding.reduceLogo)
                binding.reduceLogo.visibility = View.VISIBLE
                binding.cornerShadow.visibility = View.VISIBLE
                binding.bottomShadow.visibility = View.VISIBLE

            } else {
                // Outside video pages, progress is shown only when history exists; visibility left
                // from the earlier blocks stands.
                historyItem?.let { historyItemValue ->
                    binding.btnProgressBar.visibility = View.VISIBLE
                    binding.btnProgressBar.max = historyItemValue.videoDuration
                    binding.btnProgressBar.progress = historyItemValue.watchedDuration
                }
            }
        }
    }
}
