/*
 * Shows an error message row, taking its text from the first entry of the titles list.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH

import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.databinding.IndexVhItemEmptyBinding

class EmptyProgramVH(val binding: IndexVhItemEmptyBinding) :
    BaseItemVH(binding.root) {

    override fun bind(titles: List<String>, showIcon: Boolean, position: Int) {
        // titles must not be empty; first() throws otherwise.
        binding.errorText.setText(titles.first())
    }
}
