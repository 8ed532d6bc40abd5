/*
 * Runs the login screen's flow against a LoginManager and reports each outcome as a LoginState on
 * loginState. It registers itself as the manager's callback when built. Email, PIN, user and
 * transaction results therefore come back through the overridden methods, and each of them posts
 * the next state. Text from the last email or PIN response is kept in validMail or message for
 * observers to read after the state changes.
 */
package com.melbera.mako.VOD.controller.viewmodela

import android.content.Context
import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.managers.LoginManager
import com.jalnovan.twelvePlusCore.model.LoginCallback
import com.jalnovan.twelvePlusCore.model.LoginState
import com.jalnovan.twelvePlusCore.model.MessageType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel(
    private val loginManager: LoginManager
) : CoreViewModel(), LoginCallback {

    private val _loginState: MutableLiveData<LoginState> = MutableLiveData(LoginState.UNSET)
    val loginState: LiveData<LoginState> = _loginState
    /**
     * Set only by a successful email response (code 1); kept until the next success.
     */
    var validMail: String = ""
    /**
     * Holds the response text of the last failed email check or PIN error.
     */
    var message: String = ""

    init {
        // Assigning the property replaces any callback the manager held before, so the manager
        // answers this view model from then on.
        loginManager.loginCallback = this
    }

    fun resetLoginState() {
        // Set at once (callers are on the main thread): a posted UNSET would be merged into a
        // state posted right after it and never reach the observers.
        _loginState.value = LoginState.UNSET
    }

    fun checkEmailSyntax(mail: String) {
        _loginState.postValue(
            if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) LoginState.EMAIL_SYNTAX_TRUE
            else LoginState.EMAIL_SYNTAX_FALSE
        )
    }

    /**
     * Returns nothing itself; the answer arrives later through onEmailResponse.
     */
    suspend fun loginMail(mail: String) {
        loginManager.processMail(mail)
    }

    override fun onEmailResponse(code: Int, response: String) {
        // Only code 1 counts as accepted; any other code, including 0 or a negative one, is a
        // failure.
        if (code == 1) {
            validMail = response
            _loginState.postValue(LoginState.EMAIL_VALID_TRUE)
        } else {
            message = response
            _loginState.postValue(LoginState.EMAIL_VALID_FALSE)
        }
    }

    fun editPin() {
        _loginState.postValue(LoginState.SET)
    }

    fun loginPin(context: Context, pin: String) {
        // Runs on the IO dispatcher inside viewModelScope, so it is cancelled when the view model
        // is cleared; the outcome arrives through onPinError or onUser.
        viewModelScope.launch(Dispatchers.IO) {
            loginManager.processPin(context, pin)
        }
    }

    override fun onPinError(code: Int, response: String) {
        message = response
        _loginState.postValue(LoginState.PIN_VALID_FALSE)
    }

    /**
     * Only the success state is posted; the User is not stored here.
     */
    override suspend fun onUser(user: User) {
        _loginState.postValue(LoginState.PIN_VALID_TRUE)
    }

    fun callGDS(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            loginManager.callGDS(context)
        }
    }

    override suspend fun onTransaction(transaction: Transaction) {
        _loginState.postValue(LoginState.TRANSACTION)
    }

    fun logOut(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            loginManager.logout(context)
        }
        // Posted straight away rather than after logout finishes, because launch does not wait, so
        // observers may see LOG_OUT before the manager's logout has run.
        _loginState.postValue(LoginState.LOG_OUT)
    }

    fun onMessageButtonClicked(messageType: Int) {
        // Any other message type leaves the state unchanged.
        if (messageType == MessageType.DO_NOTHING) {
            _loginState.postValue(LoginState.LOG_OUT_CANCEL)
        }
    }
}
