package com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.view.SettingsClickListener

/**
 * Used as is for rows without behaviour (divider, empty); the other settings rows override bind.
 */
open class SettingsBaseItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(settingItem: SettingsObject, settingsClickListener: SettingsClickListener) {}
}
