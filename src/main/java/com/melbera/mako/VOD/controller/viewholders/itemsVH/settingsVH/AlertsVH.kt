/*
 * Binds a settings row with an icon, a title and a switch that subscribes or unsubscribes the
 * device from the Firebase Messaging topic MainConfig.params.pushTag. The switch's starting state
 * comes from the "FirebaseTopic" string in the app's shared preferences. Each toggle reports the
 * change through the SettingsClickListener, starts the topic request, passes the new tag to
 * updatePushTag and writes it back to that same preference.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.messaging.FirebaseMessaging
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.SettingsClickListener
import com.jalnovan.kscore.helpers.Utils

class AlertsVH(itemView: View) : SettingsBaseItemVH(itemView) {
    private val icon: ImageView = itemView.findViewById(R.id.settings_item_icon)
    private val title: TextView = itemView.findViewById(R.id.alerts_title)
    private val switcher : SwitchMaterial = itemView.findViewById(R.id.switcher)

    override fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {
        Glide.with(icon)
            .load(settingItem.icon).into(icon)
        title.text = settingItem.displayName
        // The switch is checked only when the stored value equals pushTag, so a missing preference
        // or a stored removePushTag shows it as off.
        switcher.isChecked =
            Utils.getStringFromPreferences(itemView.context, itemView.context.getString(
                R.string.shared_preferences_file_key), "FirebaseTopic")  == MainConfig.params.pushTag
        switcher.setOnCheckedChangeListener { _, isChecked ->
            switcher.isEnabled = false
            if (isChecked) {
                Log.d("alerts", "notifications on")
                settingsClickListener.reportFabricatedClick(
                    switcher.context.resources.getString(R.string.profile_page_tag),
                    switcher.context.resources.getString(R.string.profile_page_notification_on_tag)
                )
                FirebaseMessaging.getInstance().subscribeToTopic(MainConfig.params.pushTag)
                    .addOnCompleteListener {
                        switcher.isEnabled = true
                    }
                // updatePushTag and the preference write run at once, without waiting for the
                // subscription task, so the stored value follows the switch position rather than a
                // confirmed topic state.
                settingsClickListener.updatePushTag(MainConfig.params.pushTag)
                Utils.saveStringToPreferences(
                    itemView.context, itemView.context.getString(R.string.shared_preferences_file_key),
                    "FirebaseTopic", MainConfig.params.pushTag
                )
            } else {
                Log.d("alerts", "notifications off")
                settingsClickListener.reportFabricatedClick(
                    switcher.context.resources.getString(R.string.profile_page_tag),
                    switcher.context.resources.getString(R.string.profile_page_notification_off_tag)
                )
                FirebaseMessaging.getInstance().unsubscribeFromTopic(MainConfig.params.pushTag)
                    .addOnCompleteListener {
                        switcher.isEnabled = true
                    }
                // Turning alerts off stores removePushTag instead of clearing the key, and the
                // check at bind time reads that value as unchecked.
                settingsClickListener.updatePushTag(MainConfig.params.removePushTag)
                Utils.saveStringToPreferences(
                    itemView.context, itemView.context.getString(R.string.shared_preferences_file_key),
                    "FirebaseTopic", MainConfig.params.removePushTag
                )
            }
        }

    }
}
