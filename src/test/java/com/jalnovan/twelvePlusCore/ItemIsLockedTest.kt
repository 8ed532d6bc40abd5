package com.jalnovan.twelvePlusCore

import android.app.Application
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.model.items.Item
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Item.isLocked by region and subscription: home reads aIL, abroad aINT, a subscriber is never locked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItemIsLockedTest {
    private val homeOnly = Item(JSONObject().put("aIL", true).put("aINT", false))
    private val abroadOnly = Item(JSONObject().put("aIL", false).put("aINT", true))
    private val unflagged = Item(JSONObject())

    private fun locks(abroad: Boolean): List<Boolean> {
        Core.appData.isAbroad = abroad
        return listOf(homeOnly.isLocked, abroadOnly.isLocked, unflagged.isLocked)
    }

    @After
    fun tearDown() {
        UserManager.setUser(User())
        Core.appData.isAbroad = false
    }

    @Test
    fun atHomeAndAbroad_withoutSubscription() {
        UserManager.setUser(User())
        assertEquals(listOf(false, true, false), locks(abroad = false))
        assertEquals(listOf(true, false, false), locks(abroad = true))
    }

    @Test
    fun subscriber_isNeverLocked() {
        // Only this test makes a subscriber: a user whose transaction has not expired.
        UserManager.setUser(User("acc1", "a@b.c", "A").apply {
            transaction = Transaction(JSONObject().put("expirationDate", System.currentTimeMillis() + 86_400_000L))
        })
        assertEquals(listOf(false, false, false), locks(abroad = false))
        assertEquals(listOf(false, false, false), locks(abroad = true))
    }
}
