/*
 * Callback for a My Account click, whose default does nothing, so implementers override it only if
 * needed.
 */
package com.melbera.mako.VOD.view

interface ResultOnLaunchListener {
    fun onMyAccountClicked() {}
}
