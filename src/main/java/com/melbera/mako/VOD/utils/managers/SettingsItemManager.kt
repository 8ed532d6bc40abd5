/*
 * Maps settings entries to row layouts: setViewType turns a SettingsObject's string type into an
 * integer code, and createViewHolder turns that code back into an inflated layout wrapped in its
 * holder. The two methods share only the ViewTypes codes, so a new row kind needs a case in both,
 * or its rows fall through to the empty layout.
 */
package com.melbera.mako.VOD.utils.managers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.AlertsVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.ItemWithIconVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.ItemWithoutIconVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.LogOutVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.ProfileVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.SettingsBaseItemVH
import com.melbera.mako.VOD.model.settings.SettingsObject

class SettingsItemManager {
    /**
     * Integer codes shared by both methods; EMPTY has no case of its own in createViewHolder and
     * is served by the else branch.
     */
    enum class ViewTypes(val type: Int) {
        EMPTY(0),
        PROFILE(1),
        ALERTS(2),
        WITHICON(3),
        WITHOUTICON(4),
        LOGOUT(5),
        DIVIDER(6)
    }

    /**
     * Each branch inflates with attachToRoot false, so the list rather than this call adds the row
     * to parent.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): SettingsBaseItemVH {
        return when (viewType) {
            ViewTypes.PROFILE.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_profile, parent, false)
                ProfileVH(view)
            }
            ViewTypes.ALERTS.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_alerts, parent, false)
                AlertsVH(view)
            }
            ViewTypes.WITHICON.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_with_icon, parent, false)
                ItemWithIconVH(view)
            }
            ViewTypes.WITHOUTICON.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_without_icon, parent, false)
                ItemWithoutIconVH(view)
            }
            ViewTypes.LOGOUT.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_logout, parent, false)
                LogOutVH(view)
            }
            // Divider rows, like empty rows, use the plain base holder rather than a subclass.
            ViewTypes.DIVIDER.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_divider, parent, false)
                SettingsBaseItemVH(view)
            }
            else -> {
                // Reached for EMPTY (0) and for any unlisted code, so an unknown type still gets a
                // row instead of failing.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_vh_item_empty, parent, false)
                SettingsBaseItemVH(view)
            }
        }
    }

    /**
     * Only "default" also looks at the icon: with icon "" it gives WITHOUTICON (4), and with any
     * non-empty icon it gives WITHICON (3); any unrecognized type string gives EMPTY (0).
     */
    fun setViewType(item: SettingsObject): Int {
        return when (item.type) {
            "logout" -> ViewTypes.LOGOUT.type
            "toggle" -> ViewTypes.ALERTS.type
            "profile" -> ViewTypes.PROFILE.type
            "default" -> if (item.icon.isNotEmpty()) ViewTypes.WITHICON.type else ViewTypes.WITHOUTICON.type
            "divider" -> ViewTypes.DIVIDER.type
            else -> ViewTypes.EMPTY.type
        }
    }

}
