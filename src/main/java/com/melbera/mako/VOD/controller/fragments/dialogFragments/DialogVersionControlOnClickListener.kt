/*
 * Callbacks for the version-control dialog's cancel and update buttons.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

interface DialogVersionControlOnClickListener {
    fun onCancelClicked()
    fun onUpdateClicked()
}
