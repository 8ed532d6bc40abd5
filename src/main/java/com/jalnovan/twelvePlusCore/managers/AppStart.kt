/*
 * Coordinates app start-up through three flags (login, history, user group), each set by its own
 * step; whichever step finishes while the other two are already set calls
 * callback.onAppStartFinish(). loadUser hands the context to LoginManager, whose callbacks onUser,
 * onGDT and onTransaction drive the remaining steps. onUser resolves the user group, calls GDT,
 * then loads history. The GDT action decides whether a GDS call, a logout with history reload, or
 * an immediate login completion follows.
 */
package com.jalnovan.twelvePlusCore.managers

import android.content.Context

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.AppStartCallback
import com.jalnovan.twelvePlusCore.model.GDTAction
import com.jalnovan.twelvePlusCore.model.LoginCallback

class AppStart(
    val context: Context,
    val userGroup: String,
    val gdt: String,
    entitlements: String,
    val gdsValidDays: Long,
    val callback: AppStartCallback,
) : LoginCallback {

    /**
     * Passes this instance as the LoginCallback, so LoginManager's results come back through the
     * overrides below.
     */
    private val loginManager = LoginManager(entitlements, this)
    private var login = false
    private var loadHistory = false
    private var finishUserGroup = false
    /**
     * True only once all three flags are set; every completion point checks it right after setting
     * its own flag, so the finish callback is raised by whichever step ends last.
     */
    val didFinishAppStart: Boolean
        get() = login && loadHistory && finishUserGroup

    suspend fun loadUser() {
        loginManager.loadUser(context)
    }

    private suspend fun callGDT() {
        loginManager.callGDT(gdt)
    }

    private suspend fun callGDS() {
        loginManager.callGDS(context)
    }

    /**
     * With fromGDT, the history load, whether it succeeds or not, counts as the login step rather
     * than the history step.
     */
    private suspend fun getHistory(fromGDT: Boolean = false) {
        val result = Core.historyManager.getHistory()
        // A result that is not a JSON object still marks the step done, so a failed history load
        // does not hold start-up open.
        when (result) {
            is NetworkResponse.ResponseJSONObject -> {
                try {
                    if (fromGDT)
                        login = true
                    else
                        loadHistory = true
                    if (didFinishAppStart)
                        callback.onAppStartFinish()
                } catch (_: Exception) {
                }

            }
            else -> {
                if (fromGDT) login = true else loadHistory = true
                if (didFinishAppStart)
                    callback.onAppStartFinish()
            }
        }
    }

    private suspend fun getUserGroup() {
        // A blank URL means no user-group lookup: the step counts as done without a request, and
        // without checking for finish here.
        if (userGroup.isBlank()) {
            finishUserGroup = true
            return
        }
        // Substitutes the device id for the %DEVICE_ID% placeholder in the configured URL
        // template.
        val url = userGroup.replace("%DEVICE_ID%", Core.appData.deviceId)
        val result = NetworkManager.get(url, 2000)
        when (result) {
            is NetworkResponse.ResponseJSONObject -> {
                result.response.let {
                    // Only a JSON object response updates the global user group; any other result
                    // leaves it unchanged but still completes the step.
                    UserManager.userGroup = Utils.getJsonStringValue(it, "userGroup")
                }
                finishUserGroup = true
                if (didFinishAppStart)
                    callback.onAppStartFinish()
            }
            else -> {
                finishUserGroup = true
                if (didFinishAppStart)
                    callback.onAppStartFinish()
            }
        }
    }

    // LoginCallback
    override suspend fun onUser(user: User) {
        // Subscribers skip the user-group lookup; otherwise the lookup is awaited before GDT and
        // history start, since these suspend calls run in sequence.
        if (user.hasSubscription)
            finishUserGroup = true
        else
            getUserGroup()
        callGDT()
        getHistory()
    }

    override suspend fun onGDT(action: GDTAction) {
        super.onGDT(action)

        when (action) {
            GDTAction.GDS -> {
                // Without an existing user there is no GDS call, so the login step is marked done
                // directly.
                if (UserManager.isUserExist())
                    callGDS()
                else {
                    login = true
                    if (didFinishAppStart)
                        callback.onAppStartFinish()
                }
            }
            GDTAction.NSO -> {
                // Logs out first; the following history reload then completes the login step
                // rather than the history step.
                loginManager.logout(context)
                getHistory(fromGDT = true)
            }
            GDTAction.NONE -> {
                // A GDS refresh is considered only for an existing user who either has a
                // subscription or has no recorded GDS request (date 0).
                if (UserManager.isUserExist() && (UserManager.user.value?.hasSubscription == true || UserManager.lastGdsRequestDateOrZero == 0L)) {
                    // Milliseconds elapsed since the last GDS request are compared with
                    // gdsValidDays; with a last date of 0 the elapsed value is the whole current
                    // epoch time, so GDS is requested.
                    if (System.currentTimeMillis() - UserManager.lastGdsRequestDateOrZero > gdsValidDays)
                        callGDS()
                    else {
                        login = true
                        if (didFinishAppStart)
                            callback.onAppStartFinish()
                    }
                } else {
                    login = true
                    if (didFinishAppStart)
                        callback.onAppStartFinish()
                }
            }
        }
    }

    override suspend fun onTransaction(transaction: Transaction) {
        login = true
        // A non-empty transaction clears the user group before the login step is marked done.
        if (transaction.isNotEmpty())
            UserManager.userGroup = ""
        if (didFinishAppStart)
            callback.onAppStartFinish()
    }

}
