/*
 * Program row that relies on the base binding for image and click reporting, and additionally
 * shows the lock icon only for locked items, hiding it otherwise so a recycled row does not keep a
 * stale lock.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH

import android.view.View
import com.melbera.mako.VOD.databinding.HpVhItemProgramBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem

class LobbyProgramItemVH(
    val binding: HpVhItemProgramBinding
) : LobbyBaseItemVH(binding.root) {

    override fun bind(lobbyItem: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(lobbyItem, resultOnClickListener)
        (lobbyItem as HomepageItem).also { item ->
            binding.lockImage.visibility = if (item.isLocked) View.VISIBLE else View.GONE
        }
    }
}
