package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * A logged-in user. `toString()` gives the JSON the secondary constructor reads back, which is
 * how the user is stored in the preferences.
 */
class User(
    var accountId: String = "",
    var email: String = "",
    var userName: String = ""
) {
    var transaction: Transaction = Transaction(JSONObject())
    var lastGdsRequestDate: Long = 0L

    constructor(jsonObject: JSONObject) : this(
        Utils.getJsonStringValue(jsonObject, "accountId"),
        Utils.getJsonStringValue(jsonObject, "email"),
        Utils.getJsonStringValue(jsonObject, "userName")
    ) {
        transaction = Transaction(Utils.getJsonObject(jsonObject, "transaction"))
        lastGdsRequestDate = Utils.getJsonLongValue(jsonObject, "lastGdsRequestDate")
    }

    /** A subscription that has not expired yet, as the last GDS reply gave it. */
    val hasSubscription: Boolean
        get() = transaction.isNotEmpty() && transaction.expirationDate > System.currentTimeMillis()

    fun isNotEmpty() = accountId.isNotBlank()

    override fun toString(): String = JSONObject()
        .put("accountId", accountId)
        .put("email", email)
        .put("userName", userName)
        .put("transaction", transaction.json)
        .put("lastGdsRequestDate", lastGdsRequestDate)
        .toString()
}
