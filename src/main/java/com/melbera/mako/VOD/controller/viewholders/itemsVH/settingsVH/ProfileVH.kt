/*
 * Binds the profile header of the settings list from UserManager.user.value, read once at bind
 * time. It switches between a logged-out state with a login button and a logged-in state with an
 * account button and a name text. Each of the two buttons reports a tag under the profile page tag
 * and then calls onLoginButtonClicked with LOGIN or MY_ACCOUNT.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.LoginType
import com.melbera.mako.VOD.view.SettingsClickListener
import com.jalnovan.kscore.user.UserManager

class ProfileVH(itemView: View) : SettingsBaseItemVH(itemView) {
    private val avatar: ImageView = itemView.findViewById(R.id.avatar)
    private val login: TextView = itemView.findViewById(R.id.login)
    private val accountName: TextView = itemView.findViewById(R.id.account_name)
    private val goToAccount: ImageView = itemView.findViewById(R.id.my_account_btn)

    override fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {
        // This placeholder text is replaced by the logged-in branch and hidden by the logged-out
        // branch.
        accountName.text = "שם משתמש"
        login.setOnClickListener {
            settingsClickListener.reportFabricatedClick(
                login.resources.getString(R.string.profile_page_tag),
                login.resources.getString(R.string.profile_page_login_tag)
            )
            settingsClickListener.onLoginButtonClicked(LoginType.LOGIN)
        }

        goToAccount.setOnClickListener {
            settingsClickListener.reportFabricatedClick(
                login.resources.getString(R.string.profile_page_tag),
                login.resources.getString(R.string.profile_page_my_account_tag)
            )
            settingsClickListener.onLoginButtonClicked(LoginType.MY_ACCOUNT)
        }

        val user = UserManager.user.value
        if (user?.isNotEmpty() == true) {
            avatar.setImageResource(R.drawable.avatar)
            goToAccount.visibility = View.VISIBLE
            // INVISIBLE keeps the login button's space in the layout, unlike the GONE used for the
            // account button when logged out.
            login.visibility = View.INVISIBLE
            val userName = UserManager.user.value?.userName ?: ""
            // A null or blank userName falls back to a fixed text without the name. Otherwise the
            // name is placed into the text.
            accountName.text = if (!userName.isBlank()) "שלום, $userName" else "שלום לך"
            accountName.visibility = View.VISIBLE
        } else {
            avatar.setImageResource(R.drawable.avatar_white)
            goToAccount.visibility = View.GONE
            login.visibility = View.VISIBLE
            accountName.visibility = View.GONE
        }
    }
}
