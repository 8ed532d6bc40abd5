/*
 * Runs a six-field PIN entry screen in the login flow, with each field holding part of the code
 * and the fields linked so that typing moves focus forward and deleting in an empty field moves it
 * back. Whenever any field changes, the fields are joined, and once the joined text reaches six
 * characters the code is submitted through the activity-scoped LoginViewModel. Results arrive only
 * through the observed loginState, which clears the fields, shows the error styling and message,
 * or hides the keyboard and calls callGDS. The resend link asks for a new code for validMail, and
 * it stays disabled while the progress bar is visible.
 */
package com.melbera.mako.VOD.controller.fragments.loginFragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewmodela.LoginViewModel
import com.melbera.mako.VOD.databinding.FragmentLoginPinBinding
import com.melbera.mako.VOD.utils.LoginViewModelFactory
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.model.LoginState

import kotlinx.coroutines.launch

class LoginPinFragment : CoreFragment(),
    View.OnFocusChangeListener {

    /**
     * Records whether the fields currently show error styling, so pinBehaviour repaints only when
     * that changes.
     */
    private var isError = false

    /**
     * Scoped to the activity, so validMail, message and loginState are shared with other fragments
     * of the same activity; the lazy delegate defers creation to the first access, in onAttach.
     */
    val loginViewModel: LoginViewModel by lazy { ViewModelProvider(requireActivity(), LoginViewModelFactory()).get(LoginViewModel::class.java) }

    /**
     * Fragment-scoped model, used here only for page-view and click reporting.
     */
    override val viewModel: CoreViewModel by viewModels()

    /**
     * Assigned in onCreateView; the lazy field properties below read it on first use, so they must
     * not be touched before then.
     */
    private lateinit var binding: FragmentLoginPinBinding
    private val pin1: EditText by lazy { binding.pin1 }
    private val pin2: EditText by lazy { binding.pin2 }
    private val pin3: EditText by lazy { binding.pin3 }
    private val pin4: EditText by lazy { binding.pin4 }
    private val pin5: EditText by lazy { binding.pin5 }
    private val pin6: EditText by lazy { binding.pin6 }
    val reSend: TextView by lazy { binding.reSend }
    private val pinValidationError: TextView by lazy { binding.pinValidationError }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Clears the login state on every attach, before onViewCreated registers the observer.
        loginViewModel.resetLoginState()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLoginPinBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fetches the tagged page when no page-view data is held yet; otherwise it only reports a
        // page view.
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            val pageTag = resources.getString(R.string.code_page_tag)
            viewModel.getCustomPage(pageTag)
        } else {
            viewModel.reportPv()
        }

        // Each watcher knows the next field; pin6 gets null because a sixth character always
        // completes the code before any focus move is attempted.
        pin1.addTextChangedListener(GenericTextWatcher(pin1, pin2))
        pin2.addTextChangedListener(GenericTextWatcher(pin2, pin3))
        pin3.addTextChangedListener(GenericTextWatcher(pin3, pin4))
        pin4.addTextChangedListener(GenericTextWatcher(pin4, pin5))
        pin5.addTextChangedListener(GenericTextWatcher(pin5, pin6))
        pin6.addTextChangedListener(GenericTextWatcher(pin6, null))

        // pin1 gets no previous field; GenericKeyEvent checks for pin1 by id before it reads
        // previousView.
        pin1.setOnKeyListener(GenericKeyEvent(pin1, null))
        pin2.setOnKeyListener(GenericKeyEvent(pin2, pin1))
        pin3.setOnKeyListener(GenericKeyEvent(pin3, pin2))
        pin4.setOnKeyListener(GenericKeyEvent(pin4, pin3))
        pin5.setOnKeyListener(GenericKeyEvent(pin5, pin4))
        pin6.setOnKeyListener(GenericKeyEvent(pin6, pin5))
        // Only pin1 has the focus listener.
        pin1.onFocusChangeListener = this

        reSend.setOnClickListener {
            val pageTag = resources.getString(R.string.code_page_tag)
            val widgetTag = resources.getString(R.string.code_page_resend_tag)
            viewModel.reportFabricatedClick(pageTag, widgetTag)

            // Clears the state and both messages before the request, so the observer shows only
            // the new outcome.
            loginViewModel.resetLoginState()
            pinValidationError.visibility = View.INVISIBLE
            binding.pinValidationResentTxt.visibility = View.INVISIBLE

            // Stays visible, with reSend disabled, until the next loginState emission hides it.
            show(binding.contentLoadingProgressBar)
            lifecycleScope.launch {
                loginViewModel.loginMail(loginViewModel.validMail)
            }
        }
        binding.mail.text = loginViewModel.validMail

        pinValidationError.visibility = View.INVISIBLE
        binding.pinValidationResentTxt.visibility = View.INVISIBLE
        // show keyboard
        pin1.requestFocus()
        observeLoginState()
    }

    private fun observeLoginState() {

        loginViewModel.loginState.observe(viewLifecycleOwner) { loginState ->
            hide(binding.contentLoadingProgressBar)
            when (loginState) {
                LoginState.UNSET -> {
                    // Each setText fires that field's watcher, which calls editPin and
                    // pinBehaviour(false); with empty text no focus moves, so focus ends on pin1.
                    pin1.setText(null)
                    pin2.setText(null)
                    pin3.setText(null)
                    pin4.setText(null)
                    pin5.setText(null)
                    pin6.setText(null)

                    // show keyboard
                    pin1.requestFocus()
                }
                is LoginState.PIN_VALID_FALSE -> {
                    pinBehaviour(true)
                }
                is LoginState.PIN_VALID_TRUE -> {

                    // Hides the soft keyboard through the window token before callGDS continues
                    // the login.
                    val view = requireView()
                    val imm =
                        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                    val context = requireContext()
                    loginViewModel.callGDS(context)
                }
                is LoginState.EMAIL_VALID_TRUE -> {
                    hide(binding.contentLoadingProgressBar)
                    binding.pinValidationResentTxt.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    /**
     * Swaps the field background between the red-stroke and white60-stroke drawables.
     */
    private fun pinBehaviourSetError(view: View, toError: Boolean) {
        view.background =
            if (toError)
                ResourcesCompat.getDrawable(
                    view.resources,
                    R.drawable.round_corners_8dp_stroke_red,
                    null
                )
            else
                ResourcesCompat.getDrawable(
                    view.resources,
                    R.drawable.round_corners_8dp_stroke_white60,
                    null
                )
    }

    /**
     * Each keystroke calls this with false; when isError is already false, no field is repainted
     * and the message is left as it is. In every case the resent notice is hidden and isError is
     * updated. The error message is set to GONE here but to INVISIBLE elsewhere, so the layout may
     * shift.
     */
    fun pinBehaviour(toError: Boolean) {
        if (toError != isError) {
            pinBehaviourSetError(pin1, toError)
            pinBehaviourSetError(pin2, toError)
            pinBehaviourSetError(pin3, toError)
            pinBehaviourSetError(pin4, toError)
            pinBehaviourSetError(pin5, toError)
            pinBehaviourSetError(pin6, toError)

            pinValidationError.text = if (toError) loginViewModel.message else ""
            pinValidationError.visibility = if (toError) View.VISIBLE else View.GONE
        }
        binding.pinValidationResentTxt.visibility = View.INVISIBLE
        isError = toError
    }

    /**
     * show and hide keep reSend disabled exactly while the progress bar is visible.
     */
    private fun show(progressBar: ProgressBar) {
        reSend.isEnabled = false
        progressBar.visibility = View.VISIBLE
    }

    private fun hide(progressBar:ProgressBar) {
        reSend.isEnabled = true
        progressBar.visibility = View.INVISIBLE
    }

    // On delete in an empty field, clears the previous field and moves focus back to it
    inner class GenericKeyEvent(
        private val currentView: EditText,
        private val previousView: EditText?
    ) : View.OnKeyListener {

        /**
         * Consumes only the key-down of delete in an empty field other than pin1. For example,
         * delete with pin4 empty clears pin3 and focuses it. Every other key returns false, so the
         * EditText handles it normally.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {

                // The id test guarantees previousView is non-null for the double-bang below.
                if (keyCode == KeyEvent.KEYCODE_DEL
                    && currentView.id != R.id.pin1 && currentView.text.isEmpty()
                ) {
                    previousView!!.setText(null)
                    previousView.requestFocus()
                    return true
                }
            }

            return false
        }
    }

    // Sends the pin once all six fields are filled, otherwise moves focus to the next field
    inner class GenericTextWatcher(
        private val currentView: View,
        private val nextView: View?
    ) :
        TextWatcher  {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Runs on every change, including programmatic clears, and resets the error styling
            // before the new code is checked.
            loginViewModel.editPin()
            pinBehaviour(false)

            val pin1 = pin1.text
            val pin2 = pin2.text
            val pin3 = pin3.text
            val pin4 = pin4.text
            val pin5 = pin5.text
            val pin6 = pin6.text
            // The length test counts characters across all fields, not filled fields:
            // "1","2","3","4","5","6" joins to "123456", length 6, and is submitted.
            val pinCode = "" + pin1 + pin2 + pin3 + pin4 + pin5 + pin6

            if(pinCode.length == 6) {
                Log.d("checkPinCode", "pinCode entered")
                val pageTag = resources.getString(R.string.code_page_tag)
                val widgetTag = resources.getString(R.string.code_page_send_pin_tag)
                viewModel.reportFabricatedClick(pageTag, widgetTag)
                show(binding.contentLoadingProgressBar)
                val context = requireContext()
                // The outcome is not returned here; it comes back through the loginState observer.
                loginViewModel.loginPin(context, pinCode)
            } else {
                val text = editable.toString()
                // Only pin1 to pin5 advance focus, so pin6's null nextView is never dereferenced.
                // Focus moves only when the field holds exactly one character, not when it is
                // emptied.
                if(currentView == this@LoginPinFragment.pin1 || currentView == this@LoginPinFragment.pin2 || currentView == this@LoginPinFragment.pin3 || currentView == this@LoginPinFragment.pin4 || currentView == this@LoginPinFragment.pin5) {
                    if (text.length == 1) {
                        nextView!!.requestFocus()
                    }
                }
            }
        }
    }

    fun hideKeyboard(view: View) {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showKeyboard(view: View) {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * hasFocus is ignored, so the keyboard is requested both when pin1 gains focus and when it
     * loses it.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        showKeyboard(view)
    }

    /**
     * The interstitial and app-lifecycle callbacks below are required overrides, and this screen
     * does nothing in them.
     */
    override fun initInterstitial() {

    }

    override fun onInterstitialLoading() {

    }

    override fun onInterstitialReady() {

    }

    override fun onInterstitialError() {

    }

    override fun onInterstitialOnScreen() {

    }

    override fun onInterstitialDismissedAndDomoPageViewReady() {

    }

    override fun onInterstitialDismissed() {

    }

    override fun onAppForeground() {

    }

    override fun onAppBackground() {

    }

    companion object {
        @JvmStatic
        fun newInstance(): LoginPinFragment {
            return LoginPinFragment()
        }
    }
}
