package com.melbera.mako.VOD.controller.fragments.mainFragments

import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.twelvePlusCore.model.pages.Page

/**
 * A screen kept in a bottom-bar tab's stack. page holds the data it shows and is passed on as the
 * referrer of the next page.
 */
abstract class CustomFragment : CoreFragment() {
    var page: Page = Page()

    /**
     * Called when the visible tab is tapped again.
     */
    open fun scrollTop() {}
}
