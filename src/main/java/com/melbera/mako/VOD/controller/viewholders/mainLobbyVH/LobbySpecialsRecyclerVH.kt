/*
 * Binds a lobby row that shows the component's items in a horizontal list. Each bind stores the
 * component and attaches a fresh RowItemsAdapter, passing on the click listener given at
 * construction.
 */
package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import com.melbera.mako.VOD.controller.adapters.lobby.RowItemsAdapter
import com.melbera.mako.VOD.databinding.HpVhSpecialsRecyclerBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent

class LobbySpecialsRecyclerVH(
    val binding: HpVhSpecialsRecyclerBinding,
    private val resultOnClickListener: ResultOnClickListener
) : BaseLobbyVH(binding.root){

   override fun bind(component: HomepageComponent) {
        this.component = component
        val adapter = RowItemsAdapter(component, resultOnClickListener)
        binding.specialHorizontalRecycler.adapter = adapter
    }
}
