/*
 * Steps of the login and logout flow as singleton states; being sealed, a when over LoginState can
 * list every case without an else.
 */
package com.jalnovan.twelvePlusCore.model

sealed class LoginState {
    object UNSET : LoginState()
    object SET : LoginState()
    object EMAIL_SYNTAX_TRUE : LoginState()
    object EMAIL_SYNTAX_FALSE : LoginState()
    object EMAIL_VALID_TRUE : LoginState()
    object EMAIL_VALID_FALSE : LoginState()
    object PIN_VALID_TRUE : LoginState()
    object PIN_VALID_FALSE : LoginState()
    object TRANSACTION : LoginState()
    object LOG_OUT : LoginState()
    object LOG_OUT_CANCEL : LoginState()
}
