/*
 * Hosts the login flow: it reads an integer "messageType" extra, picks the first fragment from it,
 * and then reacts to the login states that LoginViewModel publishes. A valid email moves the flow
 * from the mail fragment to the pin fragment. A completed transaction, a logout or a logout cancel
 * ends the activity with a matching MessageType result code. All fragments replace one another in
 * the same container and go onto the back stack, so the back-stack depth decides whether back pops
 * a fragment or closes the activity. Every exit other than a finished login is reported as a back
 * click through CoreViewModel.
 */
package com.melbera.mako.VOD.controller.activities

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.loginFragments.LogOutFragment
import com.melbera.mako.VOD.controller.fragments.loginFragments.LoginMailFragment
import com.melbera.mako.VOD.controller.fragments.loginFragments.LoginPinFragment
import com.melbera.mako.VOD.controller.viewmodela.LoginViewModel
import com.melbera.mako.VOD.databinding.ActivityLoginBinding
import com.melbera.mako.VOD.utils.LoginViewModelFactory
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.LoginState
import com.jalnovan.twelvePlusCore.model.MessageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    private lateinit var loginViewModel: LoginViewModel
    private val coreViewModel: CoreViewModel by viewModels()

    /**
     * Lazy, so it must not be read before onCreate assigns binding; the observers and listeners
     * below only touch it after that.
     */
    val container: FrameLayout by lazy { binding.fragmentContainer }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loginViewModel =  ViewModelProvider(this, LoginViewModelFactory())[LoginViewModel::class.java]
        val bundle = intent.extras
        // Bundle.getInt returns 0 for a missing key, so UNSET is used only when there are no
        // extras at all.
        val messageTypeExtra = bundle?.getInt("messageType") ?: MessageType.UNSET
        buildLayout(messageTypeExtra)

        binding.exitBtn.setOnClickListener {
            hideKeyboard()
            exit(MessageType.CANCEL)
        }

        binding.backArrowBtn.setOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        loginViewModel.loginState.observe(this) { state ->
            state?.let {
                when (state) {
                    is LoginState.EMAIL_VALID_TRUE -> {
                        val currentFragment =
                            supportFragmentManager.findFragmentById(container.id)
                        // The check stops the pin fragment from being pushed a second time if
                        // EMAIL_VALID_TRUE is delivered again, for example when the observer is
                        // re-attached.
                        if (currentFragment !is LoginPinFragment) inflatePinFragment()
                    }

                    is LoginState.TRANSACTION -> {
                        // FINISH_LOGIN is the one result code that exit does not report as a back
                        // click.
                        exit(MessageType.FINISH_LOGIN)
                    }

                    is LoginState.LOG_OUT -> {
                        // Exit waits until the history fetch has run, so the caller gets LOG_OUT
                        // only after the history has been requested again.
                        lifecycleScope.launch(Dispatchers.IO) {
                            Core.historyManager.getHistory()
                            exit(MessageType.LOG_OUT)
                        }
                    }

                    is LoginState.LOG_OUT_CANCEL -> {
                        exit(MessageType.DO_NOTHING)
                    }

                    else -> {
                        // other states need no action
                    }
                }
            }
        }

        // The back arrow is shown only on the pin fragment
        supportFragmentManager.addOnBackStackChangedListener {
            Log.d("onBackStackChangedListener", "onBackStackChanged")

            // This runs after every push or pop, so the arrow follows whichever fragment is now on
            // top of the container.
            val currentFragment = supportFragmentManager.findFragmentById(container.id)
            when (currentFragment) {
                is LoginPinFragment -> {
                    binding.backArrowBtn.visibility = View.VISIBLE
                }
                else -> {
                    binding.backArrowBtn.visibility = View.GONE
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Tablets may rotate freely, and phones are locked to portrait. Setting this in onResume
        // applies it again each time the activity comes back.
        requestedOrientation = if (CoreUtils.isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    private fun buildLayout(messageType: Int) {
        when (messageType) {
            MessageType.LOG_IN_MESSAGE -> inflateLoginMessageFragment()
            MessageType.SUBSCRIBE_MESSAGE -> inflateSubscribeMessageFragment()
            MessageType.LOG_OUT -> inflateLogoutMessageFragment()
            MessageType.LOG_IN_PAGE -> inflateMailFragment()
            else -> {
                // Any unrecognised type, including UNSET and the 0 from a missing key, closes the
                // activity at once with CANCEL.
                setResult(MessageType.CANCEL)
                finish()
            }
        }
    }


    /**
     * Shows the mail login fragment.
     */
    private fun inflateMailFragment() {
        try {
            // commitAllowingStateLoss lets the commit go through even after state is saved, and
            // any exception is swallowed, so the container may simply stay empty.
            supportFragmentManager.beginTransaction()
                .replace(
                    binding.fragmentContainer.id,
                    LoginMailFragment.newInstance(),
                    "mailFragment"
                )
                .addToBackStack("mailFragment")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun inflateLoginMessageFragment() {
    }

    private fun inflateSubscribeMessageFragment() {
    }

    /**
     * Called only from the EMAIL_VALID_TRUE state. It stacks on top of the mail fragment, which
     * gives a depth of 2 so that back returns to the mail fragment.
     */
    private fun inflatePinFragment() {
        try {
            supportFragmentManager.beginTransaction()
                .replace(
                    binding.fragmentContainer.id,
                    LoginPinFragment.newInstance(),
                    "pinFragment"
                )
                .addToBackStack("pinFragment")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }


    /**
     * Shows the logout fragment.
     */
    private fun inflateLogoutMessageFragment() {
        try {
            supportFragmentManager.beginTransaction()
                .replace(
                    binding.fragmentContainer.id,
                    LogOutFragment.newInstance(),
                    "MessageFragmentLogout"
                )
                .addToBackStack("MessageFragmentLogout")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when (supportFragmentManager.findFragmentById(container.id)) {
            is LoginPinFragment -> hideKeyboard()
        }
        // The first fragment is also on the back stack, so a depth of 1 means nothing is left to
        // return to. Mail plus pin gives 2 and pops to mail, while mail alone gives 1 and exits
        // with CANCEL.
        if (supportFragmentManager.backStackEntryCount > 1) {
            reportBackClick()
            super.onBackPressed()
        } else exit(MessageType.CANCEL)
    }

    internal fun exit(resultCode: Int) {
        // Results other than a finished login are reported as a click on the navbar's back header
        // before the activity closes.
        if (resultCode != MessageType.FINISH_LOGIN) reportBackClick()
        setResult(resultCode)
        finish()
    }

    private fun reportBackClick() {
        val navbar = resources.getString(R.string.common_navbar)
        val backHeader = resources.getString(R.string.back_header)
        coreViewModel.reportFabricatedClick(navbar, backHeader)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Any view attached to this window supplies a valid token, and the back arrow is always
        // present in the layout.
        imm.hideSoftInputFromWindow(binding.backArrowBtn.windowToken, 0)
    }

}
