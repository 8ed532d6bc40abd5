/*
 * Binds the logout row. When its title is tapped, the row reports its buttonTag and asks the
 * listener for LoginType.LOGOUT. The row is shown only while UserManager holds a user.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.view.View
import android.widget.TextView
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.LoginType
import com.melbera.mako.VOD.view.SettingsClickListener
import com.jalnovan.kscore.user.UserManager

class LogOutVH(itemView: View) : SettingsBaseItemVH(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)

    override fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {
        title.text = settingItem.displayName
        title.setOnClickListener {
            settingsClickListener.reportFabricatedClick(title.resources.getString(R.string.profile_page_tag),
                settingItem.buttonTag)
            settingsClickListener.onLoginButtonClicked(LoginType.LOGOUT)
        }
        // A null user, or one whose isNotEmpty is false, hides both the row and its title with
        // GONE, so the row takes up no space in the list.
        itemView.visibility = if ((UserManager.user.value)?.isNotEmpty() == true)
            View.VISIBLE else View.GONE
        title.visibility = if ((UserManager.user.value)?.isNotEmpty() == true)
            View.VISIBLE else View.GONE

    }
}
