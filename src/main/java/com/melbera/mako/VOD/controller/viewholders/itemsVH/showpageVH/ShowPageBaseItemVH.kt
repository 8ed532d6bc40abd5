package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalnovan.twelvePlusCore.model.items.BaseItem

/**
 * Used as is for the empty cell; episode and credit rows override bind.
 */
open class ShowPageBaseItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(baseItem: BaseItem) {}
}
