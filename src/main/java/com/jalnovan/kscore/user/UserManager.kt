package com.jalnovan.kscore.user

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User

/**
 * The current user. `user.value` always reads the latest user set, from any thread; observers
 * are told on the main thread.
 */
object UserManager {
    @Volatile
    private var current: User? = null

    private val _user = object : MutableLiveData<User?>() {
        override fun getValue(): User? = current
    }
    val user: LiveData<User?> = _user

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The user group from the app's user-group lookup; blank when none applies. */
    var userGroup = ""

    val lastGdsRequestDateOrZero: Long
        get() = current?.lastGdsRequestDate ?: 0L

    fun setUser(user: User) {
        current = user
        publish()
    }

    /** Gives the current user its new transaction; without a user nothing changes. */
    fun setTransaction(transaction: Transaction) {
        current?.let {
            it.transaction = transaction
            publish()
        }
    }

    private fun publish() {
        if (Looper.myLooper() == Looper.getMainLooper()) _user.value = current
        else mainHandler.post { _user.value = current }
    }

    fun isUserExist() = current?.isNotEmpty() == true

    fun isUserSubscribed() = current?.hasSubscription == true

    fun isPayingUser() = isUserExist() && isUserSubscribed()

    fun getAccountIdOrNull() = current?.accountId?.takeIf { it.isNotBlank() }

    fun getProductIdOrNull() = current?.transaction?.product?.productId?.takeIf { it.isNotBlank() }

    fun getExpirationDateOrNull() = current?.transaction?.expirationDate?.takeIf { it > 0L }

    /**
     * Video ads by the subscribed product's features: "noVideoAds" gives none, "justPrerolls"
     * prerolls only; everyone else gets all ads.
     */
    fun getUserAdsPolicy(): VideoAdsPolicy {
        val features = current?.takeIf { it.hasSubscription }?.transaction?.product?.features ?: return VideoAdsPolicy.ALL_ADS
        return when {
            features.containsKey("noVideoAds") -> VideoAdsPolicy.NO_ADS
            features.containsKey("justPrerolls") -> VideoAdsPolicy.JUST_PREROLLS
            else -> VideoAdsPolicy.ALL_ADS
        }
    }
}
