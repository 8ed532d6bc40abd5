/*
 * Runs the app's account flow against one entitlements endpoint: sign-up by email and then code, a
 * status request whose first transaction becomes the user's transaction, a templated check mapped
 * to GDTAction values, logout, and restoring a saved user. Every method except callGDT posts
 * form-encoded parameters built from Core.appData. Results go only through the optional
 * loginCallback, and a response that is not JSON maps to a fallback value: -1 with errorMessage,
 * an empty Transaction or User, GDTAction.NONE, or false. processMail must succeed before
 * processPin, since _mail carries the address between them. The signed-in user is kept as its
 * string form under "user" in the app's preferences file.
 */
package com.jalnovan.twelvePlusCore.managers

import android.content.Context
import android.util.ArrayMap
import android.util.Log
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PostType
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.R
import com.jalnovan.twelvePlusCore.model.GDTAction
import com.jalnovan.twelvePlusCore.model.LoginCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * entitlements is the URL every POST here goes to; while loginCallback is null, every result is
 * dropped silently.
 */
class LoginManager(val entitlements: String, var loginCallback: LoginCallback? = null) {
    /**
     * Used only by processMail and processPin; callGDS and callGDT use
     * Core.appData.requestTimeout, and logout and loadUser use NetworkManager's default.
     */
    private val networkCallTimeout = 30000
    /**
     * Nothing in this class resets it, not even logout or deleteUser.
     */
    private var _mail = ""
    private val hebrewDescription = "hebrewDescription"
    /**
     * Sent whenever the server gives no usable description or the response is not a JSON object.
     */
    private val errorMessage = "אירעה שגיאה במערכת נסה שנית מאוחר יותר"

    /**
     * On caseId 1 the callback gets the mail itself as its text; otherwise it gets the server's
     * hebrewDescription. For example, {"caseId":3} with no description yields onEmailResponse(3,
     * errorMessage), and a non-JSON response yields onEmailResponse(-1, errorMessage).
     */
    suspend fun processMail(mail: String) {
        val params: MutableMap<String?, String?> = ArrayMap()
        params["et"] = "eas"
        params["va"] = "signup"
        params["eu"] = mail
        params["vr"] = Core.appData.appVersion
        params["du"] = Core.appData.deviceId
        params["da"] = Core.appData.appId

        val response = NetworkManager.post(entitlements, params, networkCallTimeout, postType = PostType.FormUrlEncoded)
        if (response is NetworkResponse.ResponseJSONObject) {
            Log.d("checkResend", "url = $entitlements and response = ${response.response}")
            val caseId = Utils.getJsonIntValue(response.response, "caseId")
            var desc = mail
            if (caseId == 1) {
                // `_mail` is kept only when the server accepts the address. `processPin` reads it,
                // so calling it before a successful `processMail` sends an empty address.
                _mail = mail
            } else {
                desc = Utils.getJsonStringValue(response.response, hebrewDescription)
                if (desc.isBlank()) desc = errorMessage
            }
            loginCallback?.onEmailResponse(caseId, desc)
        } else {
            loginCallback?.onEmailResponse(-1, errorMessage)
        }
    }

    /**
     * Sends the pin together with the address stored by processMail. On success it builds the User
     * from the server's name and accountId and saves it with setUser true, so UserManager holds
     * the new user before history is fetched and onUser fires.
     */
    suspend fun processPin(context: Context, pin: String) {
        val params: MutableMap<String?, String?> = ArrayMap()
        params["et"] = "cv"
        params["va"] = "signup"
        params["eu"] = _mail
        params["vc"] = pin
        params["vr"] = Core.appData.appVersion
        params["da"] = Core.appData.appId
        params["du"] = Core.appData.deviceId

        val response = NetworkManager.post(entitlements, params, networkCallTimeout, postType = PostType.FormUrlEncoded)
        if (response !is NetworkResponse.ResponseJSONObject) {
            loginCallback?.onPinError(-1, errorMessage)
            return
        }

        val caseId = Utils.getJsonIntValue(response.response, "caseId")
        if (caseId == 1) {
            val name = Utils.getJsonStringValue(response.response, "name")
            val accountId = Utils.getJsonStringValue(response.response, "accountId")
            val user = User(accountId, _mail, name)
            saveUser(context, user, true)
            Core.historyManager.getHistory()
            loginCallback?.onUser(user)
        } else {
            var desc = Utils.getJsonStringValue(response.response, hebrewDescription)
            if (desc.isBlank()) desc = errorMessage
            loginCallback?.onPinError(caseId, desc)
        }
    }

    /**
     * The account id is sent as an empty string when no user is signed in. An empty Transaction is
     * reported when the response is not a JSON object or no non-empty user is present; in both
     * cases nothing is saved.
     */
    suspend fun callGDS(context: Context, setUser: Boolean = false) {
        val params: MutableMap<String?, String?> = ArrayMap()
        params["et"] = "gds"
        params["da"] = Core.appData.appId
        params["du"] = Core.appData.deviceId
        params["dac"] = UserManager.getAccountIdOrNull() ?: ""

        val response = NetworkManager.post(entitlements, params, Core.appData.requestTimeout, postType = PostType.FormUrlEncoded)
        if (response !is NetworkResponse.ResponseJSONObject) {
            loginCallback?.onTransaction(Transaction(JSONObject()))
            return
        }

        val user = UserManager.user.value
        if (user == null || !user.isNotEmpty()) {
            loginCallback?.onTransaction(Transaction(JSONObject()))
            return
        }
        val transaction: Transaction
        // Set before saveUser below, so the user object that gets saved carries the new request
        // time in milliseconds.
        user.lastGdsRequestDate = System.currentTimeMillis()
        val transactionJSONArray = Utils.getJsonArray(response.response, "transaction")
        // Only the first array element is used: {"transaction":[{...},{...}]} gives a Transaction
        // from the first object, while a missing or empty array, or a first element that is not an
        // object, gives an empty Transaction.
        transaction =
            if (Utils.isNotEmpty(transactionJSONArray)) (transactionJSONArray!![0] as? JSONObject)?.let { Transaction(it) } ?: Transaction(JSONObject()) else
                Transaction(JSONObject())


        // Only setTransaction is switched to the Main dispatcher; saving and the callback continue
        // on the caller's dispatcher.
        withContext(Dispatchers.Main){
            UserManager.setTransaction(transaction)
        }
        saveUser(context, user, setUser)
        loginCallback?.onTransaction(transaction)
    }

    /**
     * gdt is a URL template filled by prepareURL with the current user's email and an empty pin.
     * onGDT fires once per array element in order, so ["GDS","NSO","X"] actions give GDS, NSO,
     * then NONE. A response that is not an array, or an empty array, gives a single NONE.
     */
    suspend fun callGDT(gdt: String) {
        val url = prepareURL(gdt)
        val response = NetworkManager.get(url, Core.appData.requestTimeout)
        if (response !is NetworkResponse.ResponseJSONArray) {
            loginCallback?.onGDT(GDTAction.NONE)
            return
        }
        if(!Utils.isNotEmpty(response.response)) {
            loginCallback?.onGDT(GDTAction.NONE)
            return
        }
        for (i in 0 until response.response.length()) {
            val actionJSONObject = response.response[i] as JSONObject
            val action = Utils.getJsonStringValue(actionJSONObject, "action")
            if (action == "GDS") {
                loginCallback?.onGDT(GDTAction.GDS)
            } else if (action == "NSO") {
                loginCallback?.onGDT(GDTAction.NSO)
            } else {
                loginCallback?.onGDT(GDTAction.NONE)
            }
        }
    }

    /**
     * The local user is wiped before the request, so it stays wiped even when the server call
     * fails. Only the device id is sent, and onLogOut(true) needs caseId 1.
     */
    suspend fun logout(context: Context) {
        deleteUser(context, true)
        val params: MutableMap<String?, String?> = ArrayMap()
        params["et"] = "nso"
        params["du"] = Core.appData.deviceId
        val response = NetworkManager.post(entitlements, params, postType = PostType.FormUrlEncoded)
        if (response is NetworkResponse.ResponseJSONObject) {
            val caseId = Utils.getJsonIntValue(response.response, "caseId")
            loginCallback?.onLogOut(caseId == 1)
        } else {
            loginCallback?.onLogOut(false)
        }
    }

    // Fills the %XX% placeholders of the url template
    private fun prepareURL(url: String, mail: String = UserManager.user.value?.email ?: "", pin: String = ""): String {
        // A placeholder missing from the template is simply left out; with no signed-in user, %EU%
        // and %DAC% become empty strings.
        return url
            .replace("%EU%", mail)
            .replace("%VR%", Core.appData.appVersion)
            .replace("%DU%", Core.appData.deviceId)
            .replace("%DA%", Core.appData.appId)
            .replace("%VC%", pin)
            .replace("%DAC%", UserManager.getAccountIdOrNull() ?: "")
    }

    /**
     * An empty user is stored as "", which loadUser treats as no saved user. With setUser true,
     * UserManager receives the user even when it is empty.
     */
    fun saveUser(context: Context, user: User, setUser: Boolean = false) {
        if (user.isNotEmpty()) {
            Utils.saveStringToPreferences(
                context,
                context.getString(R.string.shared_preferences_file_key),
                "user",
                user.toString()
            )
        } else {
            Utils.saveStringToPreferences(
                context,
                context.getString(R.string.shared_preferences_file_key),
                "user",
                ""
            )
        }
        if (setUser) {
            UserManager.setUser(user)
        }
    }

    /**
     * The stored string must parse as JSON; a parse failure reports an empty User without touching
     * UserManager.
     */
    suspend fun loadUser(context: Context) {
        val userString = Utils.getStringFromPreferences(
            context,
            context.getString(R.string.shared_preferences_file_key),
            "user"
        )
        if (!userString.isNullOrBlank()) {
            try {
                val user = User(jsonObject = JSONObject(userString))
                UserManager.setUser(user)
                loginCallback?.onUser(user)
            } catch (e: Exception) {
                loginCallback?.onUser(User())
            }
        }
        else{
            // On smart_tv, no account-id lookup or network call is made.
            if (Core.appData.platform == "smart_tv") {
                loginCallback?.onUser(User())
                return
            }
            val accountID = getOldAccountId(context)
            if (accountID.isNullOrBlank()) {
                loginCallback?.onUser(User())
                return
            }
            val params: MutableMap<String?, String?> = ArrayMap()
            params["et"] = "gup"
            params["dac"] = accountID
            params["du"] = Core.appData.deviceId
            // This fallback asks the server for the profile of an account id kept in a separate
            // preferences file.
            val response = NetworkManager.post(entitlements, params, postType = PostType.FormUrlEncoded)
            if (response !is NetworkResponse.ResponseJSONObject) {
                loginCallback?.onUser(User())
                return
            }
            val name = Utils.getJsonStringValue(response.response, "name")
            val email = Utils.getJsonStringValue(response.response, "email")
            val pushTags = Utils.getJsonStringValue(response.response, "pushTags")
            // Only whether pushTags is blank matters; its value is not stored, just
            // Core.appData.pushTag or removePushTag plus the update flag. This runs before the
            // name and email check, so the preferences are written even when an empty user is
            // reported.
            if (pushTags.isNotBlank()) {
                Utils.saveStringToPreferences(
                    context,
                    context.getString(R.string.shared_preferences_file_key),
                    "FirebaseTopic",
                    Core.appData.pushTag
                )
                Utils.saveBoolToPreferences(
                    context,
                    context.getString(R.string.shared_preferences_file_key),
                    "shouldUpdateFirebaseTopic",
                    true
                )
            } else {
                Utils.saveStringToPreferences(
                    context,
                    context.getString(R.string.shared_preferences_file_key),
                    "FirebaseTopic",
                    Core.appData.removePushTag
                )
                Utils.saveBoolToPreferences(
                    context,
                    context.getString(R.string.shared_preferences_file_key),
                    "shouldUpdateFirebaseTopic",
                    false
                )
            }
            // A user restored here goes to UserManager but is not written to the "user" key, so
            // the next loadUser takes this path again.
            if (name.isNullOrBlank() && email.isNullOrBlank()) {
                loginCallback?.onUser(User())
                return
            }
            val user = User(
                accountID, email, name
            )
            UserManager.setUser(user)
            loginCallback?.onUser(user)
        }
    }
    /**
     * Reads from its own preferences file rather than the app's shared_preferences_file_key file.
     */
    fun getOldAccountId(context: Context): String{
        val preferencesKey = "mako-uid-preferences"
        val accountIDKey = "accountID"

        return Utils.getStringFromPreferences(
            context,
            preferencesKey,
            accountIDKey
        )
    }

    /**
     * Removing the stored account id as well stops the next loadUser from restoring the user from
     * the server through the fallback path.
     */
    fun deleteUser(context: Context, setUser: Boolean) {
        saveUser(context, User(), setUser)
        Utils.removeFromPreferences(
            context,
            context.getString(R.string.shared_preferences_file_key),
            "user"
        )

        val preferencesKey = "mako-uid-preferences"
        val accountIDKey = "accountID"

        Utils.removeFromPreferences(
            context,
            preferencesKey,
            accountIDKey
        )
    }
}
