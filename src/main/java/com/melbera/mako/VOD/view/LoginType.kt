/*
 * Kinds of login-related action passed to SettingsClickListener.onLoginButtonClicked.
 */
package com.melbera.mako.VOD.view

enum class LoginType {
    LOGIN,
    LOGOUT,
    MY_ACCOUNT
}
