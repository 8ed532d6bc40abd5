package com.melbera.mako.VOD.controller.fragments.dialogFragments

/**
 * Both defaults close the dialog; implementers do their own work and call super.
 */
interface DialogBlockedContentOnClickListener {
    fun onCancelClicked(fragment: DialogBlockedContentFragment) {
        fragment.dismiss()
    }

    fun onLoginClicked(fragment: DialogBlockedContentFragment) {
        fragment.dismiss()
    }
}
