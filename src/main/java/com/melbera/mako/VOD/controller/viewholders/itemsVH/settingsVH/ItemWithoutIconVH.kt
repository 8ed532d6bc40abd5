/*
 * Binds a title-only settings row. A tap on the title reports the item's buttonTag under the
 * profile page tag and then passes the item to onItemClick, the same flow as the icon row but
 * without an image.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.view.View
import android.widget.TextView
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.SettingsClickListener

class ItemWithoutIconVH( itemView: View ) : SettingsBaseItemVH(itemView) {
    private val title: TextView = itemView.findViewById(R.id.settings_item_without_icon_title)

    override fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {
            title.text = settingItem.displayName
        title.setOnClickListener {
            settingsClickListener.reportFabricatedClick(title.resources.getString(R.string.profile_page_tag),
                settingItem.buttonTag)
            settingsClickListener.onItemClick(settingItem)
        }
    }
}
