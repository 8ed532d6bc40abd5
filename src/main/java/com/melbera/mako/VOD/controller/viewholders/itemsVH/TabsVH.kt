package com.melbera.mako.VOD.controller.viewholders.itemsVH

import com.google.android.material.tabs.TabLayout
import com.melbera.mako.VOD.databinding.VhTabsRowBinding
import com.melbera.mako.VOD.view.TabListener

/**
 * One row holding every tab. Each bind rebuilds the tabs and selects the one at position (the
 * first while none was picked, -1), which tells tabListener to show it.
 */
class TabsVH(val binding: VhTabsRowBinding, private val tabListener: TabListener) : BaseItemVH(binding.root) {

    override fun bind(titles: List<String>, showIcon: Boolean, position: Int) {
        binding.tabs.clearOnTabSelectedListeners()
        binding.tabs.removeAllTabs()
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = tabListener.onTabSelected(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        titles.forEachIndexed { i, title ->
            binding.tabs.addTab(binding.tabs.newTab().setText(title), i == maxOf(position, 0))
        }
    }
}
