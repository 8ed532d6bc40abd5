/*
 * Callbacks from settings rows to their host; onLoginButtonClicked is the only member with a
 * do-nothing default.
 */
package com.melbera.mako.VOD.view

import com.melbera.mako.VOD.model.settings.SettingsObject

interface SettingsClickListener {
    fun onItemClick(settingItem: SettingsObject)
    fun reportFabricatedClick(pageTag: String, buttonTag: String)
    fun updatePushTag(pushTag: String)
    fun onLoginButtonClicked(type: LoginType) {}
}
