/*
 * Single callback the welcome dialog fires when its close is tapped.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

interface DialogWelcomeOnClickListener {
    fun onCloseWelcomePageClicked()
}
