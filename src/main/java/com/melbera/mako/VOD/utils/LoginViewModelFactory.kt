package com.melbera.mako.VOD.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melbera.mako.VOD.controller.viewmodela.LoginViewModel
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.twelvePlusCore.managers.LoginManager

/**
 * Builds the login screens' LoginViewModel on a LoginManager for the configured entitlements
 * endpoint.
 */
class LoginViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LoginViewModel(LoginManager(MainConfig.sources.entitlements)) as T
}
