/*
 * Special-item row that, after the base binding, sizes the image as a square. The width is screen
 * width times the special_buttons_width_proportions dimension, divided by Utils.getDp, truncated
 * to an int.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.HpVhItemSpecialBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem

class LobbySpecialsItemVH(val binding: HpVhItemSpecialBinding) : LobbyBaseItemVH(binding.root) {

    override fun bind(lobbyItem: BaseItem, resultOnClickListener: ResultOnClickListener) {
        super.bind(lobbyItem, resultOnClickListener)
        (lobbyItem as HomepageItem).also { item ->
            image?.layoutParams?.width = (Utils.getScreenWidth(itemView.context) *
                    itemView.context.resources.getDimension(R.dimen.special_buttons_width_proportions) / Utils.getDp(
                itemView.context
            )).toInt()
            // Height copies the computed width, making the image square; it throws if the image
            // view or its layout params are null.
            image?.layoutParams?.height = image?.layoutParams?.width!!
        }
    }
}
