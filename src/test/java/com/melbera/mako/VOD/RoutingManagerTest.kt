/*
 * Tests RoutingManager's private routing lookup through reflection under Robolectric. A fixed
 * routing JSON is parsed into Routing entries and loaded into the shared routingData list before
 * each test, then cleared after it. The private overrideIU field is seeded with a known value, so
 * a test can tell whether a match replaced it. URLs go through findRoutingInstruction, with or
 * without fixHost first, and the tests check the returned PageType and the value left in
 * overrideIU.
 */
package com.melbera.mako.VOD

import android.app.Application
import com.melbera.mako.VOD.model.Routing
import com.melbera.mako.VOD.utils.managers.RoutingManager
import com.melbera.mako.VOD.utils.managers.RoutingManager.PageType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** RoutingManager's choice of page type from the routing patterns, and its host fixing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoutingManagerTest {
    /**
     * The four screens are kept in array order. PROGRAM has one pattern with an empty iu and one
     * with no iu key, and NO_SUCH_SCREEN matches no PageType. The doubled backslashes reach the
     * regex as an escaped dot, so each dot matches only a literal dot.
     */
    private val routing = JSONObject(
        """{"routing":[
            {"screen":"PLAYER","patterns":[{"pattern":"https://www\\.site\\.example/vod/.*","iu":"/1/player"}]},
            {"screen":"PROGRAM","patterns":[{"pattern":"https://www\\.site\\.example/program/.*","iu":""},
                                            {"pattern":"https://www\\.tvportal\\.example/program/.*"}]},
            {"screen":"WEBVIEW_NO_HEADER","patterns":[{"pattern":".*/promo/.*","iu":"/1/promo"}]},
            {"screen":"NO_SUCH_SCREEN","patterns":[{"pattern":".*/other/.*"}]}]}"""
    ).getJSONArray("routing")

    /**
     * RoutingManager is used as its own receiver for get and set, because it is a Kotlin object.
     */
    private val overrideIU = RoutingManager::class.java.getDeclaredField("overrideIU").apply { isAccessible = true }

    /**
     * The parameters are looked up as String and the primitive boolean class, since
     * getDeclaredMethod needs exact types and a non-null Kotlin Boolean parameter is a JVM
     * primitive.
     */
    private fun pageType(url: String, fixHost: Boolean = true) = RoutingManager::class.java
        .getDeclaredMethod("findRoutingInstruction", String::class.java, Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(RoutingManager, url, fixHost) as PageType

    /**
     * Returns the URL as rewritten by the private fixHost, without matching it against any
     * pattern.
     */
    private fun fixHost(url: String) = RoutingManager::class.java.getDeclaredMethod("fixHost", String::class.java)
        .apply { isAccessible = true }.invoke(RoutingManager, url) as String

    @Before
    fun setUp() {
        // routingData is shared object state, so it is cleared first; otherwise entries left by
        // other tests would be matched ahead of these.
        RoutingManager.routingData.clear()
        for (i in 0 until routing.length()) RoutingManager.routingData.add(Routing(routing.getJSONObject(i)))
        // A known starting value lets the iu test see whether a match overwrote it.
        overrideIU.set(RoutingManager, "caller")
    }

    @After
    fun tearDown() = RoutingManager.routingData.clear()

    @Test
    fun pageTypeComesFromTheFirstMatchingPattern() {
        assertEquals(PageType.PLAYER, pageType("https://www.site.example/vod/123"))
        assertEquals(PageType.PROGRAM, pageType("https://www.site.example/program/show"))
        // The promo pattern begins with .*, so it matches on any host.
        assertEquals(PageType.WEBVIEW_NO_HEADER, pageType("https://any.example/promo/summer"))
        // No pattern matches the whole URL, and an unknown screen name is parsed as NONE.
        assertEquals(PageType.NONE, pageType("https://www.site.example/vod"))
        assertEquals(PageType.NONE, Routing(routing.getJSONObject(3)).screen)
        // The pattern matches here, yet the result is still NONE, because its screen was parsed as
        // NONE.
        assertEquals(PageType.NONE, pageType("https://www.site.example/other/1"))
    }

    @Test
    fun aMatchingPatternReplacesTheIuOnlyWhenItHasOne() {
        // PROGRAM's first pattern has an empty iu, so "caller" must survive the match.
        pageType("https://www.site.example/program/show")
        assertEquals("caller", overrideIU.get(RoutingManager))
        pageType("https://www.site.example/vod/1")
        // The PLAYER pattern's non-empty iu replaces the seeded value.
        assertEquals("/1/player", overrideIU.get(RoutingManager))
    }

    @Test
    fun hostsAreFixedBeforeMatching() {
        // The mobileapp host is rewritten to the www host.
        assertEquals("https://www.site.example/vod/1", fixHost("https://mobileapp.site.example/vod/1"))
        assertEquals("https://www.site.example/vod/1", fixHost("https://mobile.site.example/vod/1"))
        // A relative path gets the tvportal host prepended.
        assertEquals("https://www.tvportal.example/program/7", fixHost("/program/7"))
        // A value with no leading slash still gets a slash between it and the host.
        assertEquals("https://www.tvportal.example/abc", fixHost("abc"))
        assertEquals(PageType.PLAYER, pageType("https://mobileapp.site.example/vod/1"))
        // After fixing, "/program/7" matches PROGRAM's second pattern.
        assertEquals(PageType.PROGRAM, pageType("/program/7"))
        // Without fixing, the relative path matches no absolute pattern.
        assertEquals(PageType.NONE, pageType("/program/7", fixHost = false))
    }
}
