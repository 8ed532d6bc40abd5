/*
 * Binds a settings row that shows an icon loaded with Glide and a title. Tapping the title reports
 * the item's buttonTag under the profile page tag and then hands the item to onItemClick.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.SettingsClickListener

class ItemWithIconVH( itemView: View ) : SettingsBaseItemVH(itemView) {
    private val icon: ImageView = itemView.findViewById(R.id.settings_item_icon)
    private val title: TextView = itemView.findViewById(R.id.settings_item_with_icon_title)

    override fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {
        Glide.with(icon)
            .load(settingItem.icon).into(icon)
        title.text = settingItem.displayName
        // Only the title takes clicks, not the whole row, and the report runs before onItemClick.
        title.setOnClickListener {
            settingsClickListener.reportFabricatedClick(title.resources.getString(R.string.profile_page_tag),
                settingItem.buttonTag)
            settingsClickListener.onItemClick(settingItem)
        }

    }
}
