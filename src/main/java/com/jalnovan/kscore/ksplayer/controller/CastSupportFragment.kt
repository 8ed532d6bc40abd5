package com.jalnovan.kscore.ksplayer.controller

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager

/**
 * A player fragment: it receives the player's events and, while its view is started, every
 * cast state through [onCastState].
 */
abstract class CastSupportFragment : Fragment(), PlayerCallback {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CastManager.getSharedInstance(requireContext()).castState.observe(viewLifecycleOwner) { onCastState(it) }
    }

    open fun onCastState(castState: PlayerCastState) {}
}
