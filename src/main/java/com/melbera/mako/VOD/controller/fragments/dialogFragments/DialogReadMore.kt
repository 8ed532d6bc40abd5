/*
 * A full-screen dialog fragment that hands its four texts to ReadMoreLayoutView in a Bundle and
 * acts as that view's listener, closing itself when the view asks.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.view.player.ReadMoreLayoutView
import com.melbera.mako.VOD.view.player.ReadMoreViewListener

/**
 * Shows the texts it is given in the read-more layout over the whole screen; its close button
 * dismisses it.
 */
open class DialogReadMore(
    private val description: String,
    private val title: String = "",
    private val subtitle: String = "",
    private val extraInfo: String = ""
) : DialogFragment(), ReadMoreViewListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the full-screen style without a title
        // takes effect.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ReadMoreLayoutView(requireContext()).apply {
            // Blank title, subtitle and extraInfo are passed as empty strings rather than left
            // out, so all four keys are always in the Bundle.
            init(this@DialogReadMore, bundleOf("description" to description, "title" to title, "subtitle" to subtitle, "extraInfo" to extraInfo))
        }

    /**
     * shouldResume is ignored; closing always just dismisses.
     */
    override fun onCloseReadMore(shouldResume: Boolean) {
        dismiss()
    }
}
