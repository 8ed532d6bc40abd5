/*
 * Checks Item.isLocked for every combination of region and subscription. It also checks that
 * items, homepage components, history items and heroes keep their nested JSON through Java
 * serialization. Two more checks cover teaser comparison and that Hero.params stays valid JSON.
 * The lock checks change the shared UserManager user and Core.appData.isAbroad, which tearDown
 * puts back to an empty user at home.
 */
package com.jalnovan.twelvePlusCore

import android.app.Application
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.PromoAd
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.model.Hero
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent
import com.jalnovan.twelvePlusCore.model.items.Item
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Item.isLocked by region and subscription: home reads aIL, abroad aINT, a subscriber is never locked.
 * Also items, components and heroes: serialization round trips, teaser comparison and hero params.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItemIsLockedTest {
    /**
     * Each fixture sets one region flag: aIL for home, aINT for abroad. unflagged sets neither.
     */
    private val homeOnly = Item(JSONObject().put("aIL", true).put("aINT", false))
    private val abroadOnly = Item(JSONObject().put("aIL", false).put("aINT", true))
    private val unflagged = Item(JSONObject())

    /**
     * Sets the region first and then reads isLocked, always in the order homeOnly, abroadOnly,
     * unflagged, so each list lines up with that order.
     */
    private fun locks(abroad: Boolean): List<Boolean> {
        Core.appData.isAbroad = abroad
        return listOf(homeOnly.isLocked, abroadOnly.isLocked, unflagged.isLocked)
    }

    /**
     * The user and the region flag are shared, so they are reset for the tests that follow.
     */
    @After
    fun tearDown() {
        UserManager.setUser(User())
        Core.appData.isAbroad = false
    }

    @Test
    fun atHomeAndAbroad_withoutSubscription() {
        UserManager.setUser(User())
        // At home, only the item with aIL false is locked. Abroad, only the item with aINT false
        // is locked. The item with neither flag stays unlocked in both regions.
        assertEquals(listOf(false, true, false), locks(abroad = false))
        assertEquals(listOf(true, false, false), locks(abroad = true))
    }

    @Test
    fun subscriber_isNeverLocked() {
        // Only this test makes a subscriber: a user whose transaction has not expired.
        UserManager.setUser(User("acc1", "a@b.c", "A").apply {
            // The expiration date is one day ahead, which makes this user a subscriber.
            transaction = Transaction(JSONObject().put("expirationDate", System.currentTimeMillis() + 86_400_000L))
        })
        assertEquals(listOf(false, false, false), locks(abroad = false))
        assertEquals(listOf(false, false, false), locks(abroad = true))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> roundTrip(value: T): T {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }.toByteArray()
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as T
    }

    @Test
    fun itemsComponentsAndHeroesSurviveSerialization() {
        val component = roundTrip(HomepageComponent(JSONObject("""{"orderingTitle":"row","items":[
            {"itemVcmId":"v1","domoPlay":{"a":1},"hero":{"title":"t","playVideoInTeaser":{"videoVcmId":"v1","domoPlay":{"b":2}}}}]}""")).apply {
            // promoData is set after construction, so the round trip also shows that the field
            // survives serialization.
            promoData = PromoAd(JSONObject("""{"image":"i","domoClick":{"c":3}}"""))
        })
        assertEquals("row", component.title)
        val item = component.lobbyItems[0]
        assertEquals("v1", item.jsonObject.getString("itemVcmId"))
        assertEquals(1, item.domoPlay.getInt("a"))
        assertEquals(2, item.hero.playVideoInTeaser.domoPlay.getInt("b"))
        assertEquals(3, component.promoData!!.domoClick.getInt("c"))

        // The history item's watchedDuration of 5 shows up as its hero's progress after the round
        // trip.
        val history = roundTrip(HistoryItem(JSONObject().put("itemVcmId", "v2").put("watchedDuration", 5)))
        assertEquals("v2", history.historyItemObj.getString("itemVcmId"))
        assertEquals(5, history.hero.progress)

        val hero = roundTrip(Hero(JSONObject("""{"title":"t","playVideoInTeaser":{"videoVcmId":"v3","domoPlay":{"d":4}}}""")))
        assertEquals("v3", hero.playVideoInTeaser.videoVcmId)
        assertEquals(4, hero.playVideoInTeaser.domoPlay.getInt("d"))
    }

    @Test
    fun teasersParsedSeparatelyFromTheSameDataAreTheSame() {
        val json = """{"videoVcmId":"v1","domoPlay":{"b":2}}"""
        // Two teasers parsed separately from identical JSON count as the same. Changing only the
        // nested domoPlay value from 2 to 3 makes them differ, so the comparison reaches into
        // nested data.
        assertTrue(Hero.PlayVideoInTeaser(JSONObject(json)).isTheSameAs(Hero.PlayVideoInTeaser(JSONObject(json))))
        assertFalse(Hero.PlayVideoInTeaser(JSONObject(json))
            .isTheSameAs(Hero.PlayVideoInTeaser(JSONObject("""{"videoVcmId":"v1","domoPlay":{"b":3}}"""))))
    }

    @Test
    fun heroParamsIsJsonEvenWithBackslashAndNewline() {
        val hero = Hero(JSONObject().put("title", "He said \"hi\"").put("description", "back\\slash\nnext line").put("extraInfo", "a@b"))
        // params is parsed back with JSONObject, so escaped quotes, a backslash and a newline must
        // all come out as the original text.
        val params = JSONObject(hero.params)
        assertEquals("back\\slash\nnext line", params.getString("description"))
        assertEquals("He said \"hi\"", params.getString("title"))
        assertEquals("a@b", params.getString("extraInfo"))
    }
}
