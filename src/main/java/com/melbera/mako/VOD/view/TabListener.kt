/*
 * Callback receiving the position of a selected tab.
 */
package com.melbera.mako.VOD.view

interface TabListener {
    fun onTabSelected(position: Int)
}
