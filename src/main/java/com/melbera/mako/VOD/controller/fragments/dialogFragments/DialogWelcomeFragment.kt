/*
 * Shows a full-screen welcome dialog whose single proceed button dismisses it. The listener passed
 * to the constructor, if any, is told when the fragment is destroyed.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.melbera.mako.VOD.R

/**
 * Because the parameter has a default, Kotlin also emits the no-argument constructor that the
 * framework needs when it recreates the fragment.
 */
class DialogWelcomeFragment(private val dialogOnClickListener: DialogWelcomeOnClickListener? = null) :
    DialogFragment() {
    private lateinit var proceed: MaterialButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment has already built the dialog before onCreateView, so its window can be
        // adjusted here, ahead of showing.
        hideNavigationBar()
        val view = inflater.inflate(R.layout.welcome_popup, container)

        initViews(view)

        return view
    }

    private fun initViews(view: View) {
        proceed = view.findViewById(R.id.proceed)
        proceed.setOnClickListener { dismiss() }
    }

    /**
     * The window exists by onStart, so it is sized here to fill the screen in both directions.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // Keeps the dialog unfocusable until shown so it inherits the activity's system UI visibility.
    private fun hideNavigationBar() {
        dialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog!!.window!!.decorView.systemUiVisibility =
            requireActivity().window.decorView.systemUiVisibility
        // After the dialog is shown, focus is allowed again, and updateViewLayout pushes the
        // cleared flag to the already attached window.
        dialog!!.setOnShowListener {
            dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            val windowManager =
                requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.updateViewLayout(dialog!!.window!!.decorView, dialog!!.window!!.attributes)
        }
    }

    override fun onDestroy() {
        // Fires on every destroy, not only after proceed is clicked, so closing the dialog any
        // other way also notifies the listener. A dialog the system recreated has none.
        super.onDestroy()
        dialogOnClickListener?.onCloseWelcomePageClicked()
    }
}
