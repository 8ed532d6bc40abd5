/*
 * Binds a credits row in the show page list; bind needs a CreditString, and its prepared text goes
 * straight into the credits view.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import com.melbera.mako.VOD.databinding.ProgramVhItemCreditsBinding
import com.melbera.mako.VOD.model.CreditString
import com.jalnovan.twelvePlusCore.model.items.BaseItem

class ShowPageCreditsItemVH(
    val binding: ProgramVhItemCreditsBinding,
) : ShowPageBaseItemVH(binding.root) {
    override fun bind(baseItem: BaseItem) {
        val item = baseItem as CreditString
        binding.credits.text = item.creditString
    }

}
