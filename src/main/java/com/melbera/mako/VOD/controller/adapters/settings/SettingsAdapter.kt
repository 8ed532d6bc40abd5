/*
 * Supplies settings rows to a RecyclerView through ListAdapter, so new lists are diffed with
 * DiffCallBack. SettingsItemManager picks each row's view type from its SettingsObject and builds
 * the matching SettingsBaseItemVH. Binding hands the item and the shared settingsClickListener to
 * the holder.
 */
package com.melbera.mako.VOD.controller.adapters.settings

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.melbera.mako.VOD.controller.viewholders.itemsVH.settingsVH.SettingsBaseItemVH
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.utils.managers.SettingsItemManager
import com.melbera.mako.VOD.view.SettingsClickListener

class SettingsAdapter(private val settingsClickListener: SettingsClickListener) : ListAdapter<SettingsObject, SettingsBaseItemVH>(DiffCallBack()) {

    private val settingsItemManager = SettingsItemManager()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsBaseItemVH = settingsItemManager.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: SettingsBaseItemVH, position: Int) = holder.bind(getItem(position), settingsClickListener)

    /**
     * The view type comes from the item, so onCreateViewHolder gets back the same type value that
     * SettingsItemManager assigned here.
     */
    override fun getItemViewType(position: Int): Int = settingsItemManager.setViewType(getItem(position))

    private class DiffCallBack : DiffUtil.ItemCallback<SettingsObject>() {
        override fun areItemsTheSame(oldItem: SettingsObject, newItem: SettingsObject): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: SettingsObject, newItem: SettingsObject): Boolean {
            // Rows of type "profile" or "logout" on either side never count as unchanged, so every
            // submitted list rebinds them even when the objects are equal; every other type counts
            // as unchanged once areItemsTheSame matched.
            return if (oldItem.type == "profile" || newItem.type == "profile" || oldItem.type == "logout" || newItem.type == "logout") false else true
        }
    }
}
