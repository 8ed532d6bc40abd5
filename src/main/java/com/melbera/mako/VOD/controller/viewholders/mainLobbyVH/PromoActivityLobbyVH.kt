/*
 * Shows a promo poster loaded from the component's promoData image. A tap anywhere on the item
 * passes promoData's iu and clickUrl to the click listener, with domoClick as a string or empty
 * when null. When promoData is null, no image loads and taps do nothing.
 */
package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import com.bumptech.glide.Glide
import com.melbera.mako.VOD.databinding.HpVhItemPromoActivityBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent

class PromoActivityLobbyVH(
    val binding: HpVhItemPromoActivityBinding,
    private val resultOnClickListener: ResultOnClickListener
) : BaseLobbyVH(binding.root), PlayerCallback {

   override fun bind(component: HomepageComponent) {
        component.promoData?.let {promoData ->
            Glide.with(itemView.context).load(promoData.image).into(binding.promoActivityPoster)}
        itemView.setOnClickListener{
            component.promoData?.let {resultOnClickListener.onItemClick(it.iu, it.clickUrl, it.domoClick?.toString() ?: "") }
        }
    }
}
