package com.melbera.mako.VOD.controller.fragments.dialogFragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.adapters.showpage.DialogAdapter
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

/**
 * Full-screen picker listing items (seasons or genres) with the one at position checked. A tap on
 * a row goes to the listener and closes the dialog; a tap beside the list only closes it.
 */
class DialogRecyclerFragment(
    private val items: ArrayList<MenuItem>,
    private val dialogOnClickListener: DialogRecyclerOnClickListener,
    private val position: Int
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = DialogAdapter(items, dialogOnClickListener, dialog, position)
            scrollToPosition(position)
        }
        return FrameLayout(requireContext()).apply {
            setOnClickListener { dismiss() }
            addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }
}
