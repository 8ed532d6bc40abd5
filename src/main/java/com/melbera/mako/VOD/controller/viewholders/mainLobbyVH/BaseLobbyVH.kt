package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent

/**
 * A lobby row. Used as is for layouts the lobby can't show; every hook does nothing unless a row
 * overrides it.
 */
open class BaseLobbyVH(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Set by the rows' bind; read later by callbacks that fire after bind returns.
     */
    lateinit var component: HomepageComponent

    open fun bind(component: HomepageComponent) {}

    open fun bind(component: HomepageComponent, resultOnClickListener: ResultOnClickListener) {}

    open fun scrollToPosition(lastSeenPosition: Int) {}

    open fun homePageAdapterItemPosition(): Int = 0

    open fun removeDivider() {}

    open fun addGrad() {}

    open fun removeGrad() {}
}
