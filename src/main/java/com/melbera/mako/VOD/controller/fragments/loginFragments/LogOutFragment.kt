/*
 * Shows a logout screen whose two buttons forward to a LoginViewModel taken from the hosting
 * activity's ViewModelProvider, so fragments in the same activity share that instance. The logout
 * button calls logOut with the fragment's context, and the back button sends
 * MessageType.DO_NOTHING. The interstitial and app background/foreground hooks required by
 * CoreFragment are left empty.
 */
package com.melbera.mako.VOD.controller.fragments.loginFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.melbera.mako.VOD.controller.viewmodela.LoginViewModel
import com.melbera.mako.VOD.databinding.FragmentLoginLogoutBinding
import com.melbera.mako.VOD.utils.LoginViewModelFactory
import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.twelvePlusCore.model.MessageType
import kotlin.jvm.JvmStatic

class LogOutFragment : CoreFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = LogOutFragment()
    }

    /**
     * Routes the base class's viewModel to the lazy loginViewModel, so CoreFragment and the click
     * handlers act on the same activity-scoped instance.
     */
    override val viewModel: LoginViewModel get() = loginViewModel

    /**
     * This is lazy because requireActivity throws before the fragment is attached; its first real
     * use is inside the click handlers, after the view exists.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity(), LoginViewModelFactory()).get(LoginViewModel::class.java)
    }

    private lateinit var binding: FragmentLoginLogoutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must be assigned here because onViewCreated reads it next, and a lateinit
        // property throws if it is read before assignment.
        binding = FragmentLoginLogoutBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.logoutButton.setOnClickListener {
            viewModel.logOut(requireContext())
        }

        binding.backButton.setOnClickListener {
            viewModel.onMessageButtonClicked(MessageType.DO_NOTHING)
        }
    }

    override fun initInterstitial() {}

    override fun onAppBackground() {}

    override fun onAppForeground() {}

    override fun onInterstitialDismissed() {}

    override fun onInterstitialDismissedAndDomoPageViewReady() {}

    override fun onInterstitialError() {}

    override fun onInterstitialLoading() {}

    override fun onInterstitialOnScreen() {}

    override fun onInterstitialReady() {}
}
