/*
 * Wow row that adds only one thing to the base image and click binding: the lock icon is visible
 * for locked items and hidden otherwise, reset on each bind because rows are recycled.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH

import android.view.View
import com.melbera.mako.VOD.databinding.HpVhItemWowBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem

class LobbyWowItemVH(val binding: HpVhItemWowBinding): LobbyBaseItemVH(binding.root) {

    override fun bind(baseItem: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(baseItem, resultOnClickListener)
        (baseItem as HomepageItem).also {item->
            binding.lockImage.visibility = if (item.isLocked) View.VISIBLE else View.GONE
        }
    }
}
