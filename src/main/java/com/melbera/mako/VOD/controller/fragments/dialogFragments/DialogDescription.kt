package com.melbera.mako.VOD.controller.fragments.dialogFragments

/**
 * The full description text alone, in the read-more dialog.
 */
class DialogDescription(text: String) : DialogReadMore(text)
