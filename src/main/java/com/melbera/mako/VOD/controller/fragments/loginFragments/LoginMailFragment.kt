/*
 * Collects an email address for login, checks it through a LoginViewModel shared with the host
 * activity, and shows each outcome in the input field and its error labels. The keyboard Done
 * action and the login button both call onClick, which asks the view model to check the syntax.
 * The loginState observer then shows a syntax error, shows the view model's validation message, or
 * starts loginMail on the IO dispatcher while a progress bar is shown. setError keeps the field's
 * error flag, its corner radii and the two labels in step, and its noError branch also resets the
 * login state, so every edit discards the previous outcome.
 */
package com.melbera.mako.VOD.controller.fragments.loginFragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewmodela.LoginViewModel
import com.melbera.mako.VOD.databinding.FragmentLoginMailBinding
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.melbera.mako.VOD.utils.LoginViewModelFactory
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.model.LoginState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginMailFragment : CoreFragment() {
    override val viewModel: CoreViewModel by viewModels()
    internal lateinit var binding: FragmentLoginMailBinding
    /**
     * The view model is obtained from the activity's ViewModelProvider, so fragments of the same
     * activity share one instance and its login state. Being lazy, it is first created on first
     * access, which here happens in onViewCreated.
     */
    internal val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity(), LoginViewModelFactory())[LoginViewModel::class.java]
    }

    /**
     * Codes passed to setError. Each one picks a branch of its when, so the four values must stay
     * distinct.
     */
    private var noError = 0
    private val syntaxError = 1
    private val syntaxOK = 2
    private val validationError = 3

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("LoginMailFragment", "onCreateView: ")
        binding = FragmentLoginMailBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportPV()
        setError(noError)

        // Resetting before the observer is attached means the first state delivered is the reset
        // one. Otherwise a leftover outcome such as EMAIL_SYNTAX_TRUE, kept by the activity-scoped
        // view model, would reach the observer and start loginMail again.
        loginViewModel.resetLoginState()
        with(loginViewModel) {
            // The progress bar is hidden for every state first, and only the EMAIL_SYNTAX_TRUE
            // branch shows it again, so it stays up only while a login call is pending.
            loginState.observe(viewLifecycleOwner) { state ->
                binding.contentLoadingProgressBar.hide()
                when (state) {
                    null -> return@observe
                    is LoginState.EMAIL_SYNTAX_FALSE -> setError(syntaxError)
                    is LoginState.EMAIL_SYNTAX_TRUE -> {
                        setError(syntaxOK)
                        binding.contentLoadingProgressBar.show()
                        // The address is read when the coroutine runs, not when it is launched.
                        // The coroutine is tied to the fragment's lifecycleScope rather than the
                        // view's.
                        lifecycleScope.launch(Dispatchers.IO) {
                            loginMail(binding.mail.text.toString())
                        }
                        hideKeyboard(binding.login)
                    }
                    is LoginState.EMAIL_VALID_FALSE -> setError(validationError)
                    is LoginState.EMAIL_VALID_TRUE -> return@observe
                    else -> {}
                }
            }
        }
        binding.run {
            mail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Any edit, even one that leaves the text unchanged in meaning, clears every error
                // and resets the login state through setError(noError).
                override fun afterTextChanged(editable: Editable) {
                    setError(noError)
                }
            })
            mail.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick()
                }
                // Returning true consumes every editor action, not only Done.
                true
            }
            login.setOnClickListener {
                onClick()
            }
            signUp.setOnClickListener {
                val mainTag = getString(R.string.login_page_tag)
                // The click is reported before the sign-up page is opened, so it is counted even
                // when opening fails.
                viewModel.reportFabricatedClick(
                    mainTag,
                    getString(R.string.login_page_signup_tag)
                )

                try {
                    ChromeCustomTabsApi().openLinkInChromeCustomTabs(
                        requireActivity(),
                        "https://www.tv-portal.example/vod-signup"
                    )

                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * No result is returned here; the outcome of checkEmailSyntax arrives later through the
     * loginState observer.
     */
    private fun onClick() {
        val mainTag = getString(R.string.login_page_tag)
        viewModel.reportFabricatedClick(mainTag, getString(R.string.login_page_send_code_tag))
        loginViewModel.checkEmailSyntax(binding.mail.text.toString())
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoginMailFragment()
    }

    private fun setError(errorType: Int) {
        // The radius is eight times the factor returned by Utils.getDp, and it is recomputed on
        // each call.
        val radius = Utils.getDp(requireContext()) * 8
        when (errorType) {
            noError -> {
                binding.outlinedTextField.error = null
                binding.outlinedTextField.setBoxCornerRadii(radius, radius, radius, radius)
                binding.mailError.visibility = View.GONE
                binding.syntaxError.visibility = View.GONE
                loginViewModel.resetLoginState()
            }
            syntaxError -> {
                // A single-space error puts the field into its error style while the readable
                // message goes to the separate syntaxError label. One bottom corner is set to zero
                // while the others keep the radius.
                binding.outlinedTextField.error = " "
                binding.outlinedTextField.setBoxCornerRadii(radius, radius, 0f, radius)
                binding.syntaxError.text = "יש להזין כתובת מייל תקינה "
                if (binding.syntaxError.visibility != View.VISIBLE)
                    binding.syntaxError.visibility = View.VISIBLE
            }
            syntaxOK -> {
                // The radii are restored only when an error is set, so a field that is already
                // clear is left untouched.
                if (binding.outlinedTextField.error != null) {
                    binding.outlinedTextField.error = null
                    binding.outlinedTextField.setBoxCornerRadii(radius, radius, radius, radius)
                }
                if (binding.mailError.visibility == View.VISIBLE)
                    binding.mailError.visibility = View.GONE
            }
            validationError -> {
                if (binding.outlinedTextField.error != null) {
                    binding.outlinedTextField.error = null
                    binding.outlinedTextField.setBoxCornerRadii(radius, radius, radius, radius)
                }
                // The text comes from loginViewModel.message, so whatever the view model last
                // stored is shown.
                binding.mailError.text = loginViewModel.message
                if (binding.mailError.visibility != View.VISIBLE)
                    binding.mailError.visibility = View.VISIBLE
            }
        }
    }

    private fun showKeyboard(view: View) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                    .let { it as InputMethodManager }
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard(view: View) {
        // With the as? cast, a service that is not an InputMethodManager leads to no call at all.
        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                .let { it as? InputMethodManager }
                ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Defined inside the fragment so it can reach binding. It disables the mail field, its layout
     * and the login button while the bar is visible.
     */
    private fun ProgressBar.show() {
        binding.mail.isEnabled = false
        binding.outlinedTextField.isEnabled = false
        binding.login.isEnabled = false
        visibility = View.VISIBLE
    }

    /**
     * Reverses show(), re-enabling the input field, its layout and the login button.
     */
    private fun ProgressBar.hide() {
        binding.mail.isEnabled = true
        binding.outlinedTextField.isEnabled = true
        binding.login.isEnabled = true
        visibility = View.GONE
    }

    /**
     * Called from onViewCreated, so each newly created view reports once.
     */
    private fun reportPV() {
        // Without a page-view entry, the custom page is fetched by tag instead of reporting
        // directly.
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            val mainTag = getString(R.string.login_page_tag)
            viewModel.getCustomPage(mainTag)
        } else {
            viewModel.reportPv()
        }
    }

    /**
     * The interstitial and app-foreground callbacks declared by CoreFragment do nothing in this
     * fragment.
     */
    override fun onInterstitialLoading() {}
    override fun initInterstitial() {}
    override fun onInterstitialReady() {}
    override fun onInterstitialOnScreen() {}
    override fun onInterstitialError() {}
    override fun onInterstitialDismissed() {}
    override fun onInterstitialDismissedAndDomoPageViewReady() {}
    override fun onAppBackground() {}
    override fun onAppForeground() {}
}
