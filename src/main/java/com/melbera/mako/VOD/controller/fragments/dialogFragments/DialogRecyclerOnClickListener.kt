package com.melbera.mako.VOD.controller.fragments.dialogFragments

import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

/**
 * A picker row was chosen (position in the list shown, its click report), or a picker should
 * open. The two openDialog forms do nothing unless overridden.
 */
interface DialogRecyclerOnClickListener {
    fun onItemClicked(position: Int, domoClickReport: String)
    fun openDialog() {}
    fun openDialog(items: ArrayList<MenuItem>, position: Int) {}
}
