/*
 * Unit tests of MainConfig parsing, all fed from one JSON config string kept in the class. The
 * params and sources factories are called directly. createConfig and init write MainConfig's
 * shared static fields, so reset puts empty values back before each test. The last test serves the
 * config from a local JDK HttpServer and points the app at it through the configUrl preference.
 */
package com.melbera.mako.VOD

import android.app.Application
import com.melbera.mako.VOD.model.VersionControlAlert
import com.melbera.mako.VOD.model.bottomNavigationBar.Footer
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.model.config.MainParams
import com.melbera.mako.VOD.model.config.MainParamsFactory
import com.melbera.mako.VOD.model.config.MainSources
import com.melbera.mako.VOD.model.config.MainSourcesFactory
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** MainConfig and its factories reading a config: units, defaults, readiness, and the configUrl setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainConfigTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000, for the day-based params.
     */
    private val day = 24L * 60 * 60 * 1000
    /**
     * Sample config. historyDays 2, gdsValidDays 1, gdsInterval 90 and appLifeCycleInMin 3 give
     * the millisecond values checked below, and isAbroad holds ABROAD, which the last test swaps
     * for a URL of its own server.
     */
    private val config = """{
        "footer":{"backgroundColor":"#000000","tabs":[{"id":"homepage","icon":"tab_home","title":"Home"},{"id":"settings","icon":"tab_settings"}]},
        "params":{"appId":"app","playerConsumer":"player","historyDays":2,"historyItems":5,"gdsValidDays":1,"gdsInterval":90,
                  "appLifeCycleInMin":3,"requestTimeout":1500,"welcomePopUp":false},
        "sources":{"baseUrl":"http://h%PAGE_URL%","settings":"http://h/settings","event_schemas":"http://h/schemas","isAbroad":"ABROAD",
                   "pages":{"hp":"/hp","search":"/search/%TEXT%","indexMenu":"/index"}},
        "versionControlAlert":{"mandatory":{"maxAppVersion":20.5},"optional":{"maxAppVersion":22,"daysToDisplayAgain":3,"cancelButton":"later"}}}"""

    /**
     * MainConfig keeps its fields across tests in the same process, so each test starts with an
     * empty footer, params and sources; this is why isReady is false at the start of the readiness
     * test.
     */
    @Before
    fun reset() {
        MainConfig.footer = Footer(JSONObject())
        MainConfig.params = MainParams()
        MainConfig.sources = MainSources()
    }

    @Test
    fun paramsTurnDaysSecondsAndMinutesIntoMilliseconds() {
        // historyDays 2 becomes 2 × 86,400,000 = 172,800,000 ms, gdsInterval 90 s becomes 90,000
        // ms and appLifeCycleInMin 3 becomes 180,000 ms; the JSON key playerConsumer is read into
        // consumer.
        val params = MainParamsFactory.createParamsFromJson(JSONObject(config).getJSONObject("params"))
        assertEquals(2 * day, params.historyDays)
        assertEquals(1 * day, params.gdsValidDays)
        assertEquals(90_000L, params.gdsInterval)
        assertEquals(180_000, params.appLifeCycleInMillis)
        assertEquals("player", params.consumer)
        assertEquals(5, params.historyItems)
        assertEquals(1500, params.requestTimeout)
        assertFalse(params.welcomePopUp)
    }

    @Test
    fun missingParamsTakeTheFactoryDefaults() {
        // An empty object yields the factory defaults: 30 days of history and 30 items, 3 days of
        // GDS validity, a 60,000 ms interval, a 2,000 ms timeout, and an app life cycle of 0.
        val params = MainParamsFactory.createParamsFromJson(JSONObject())
        assertEquals(30 * day, params.historyDays)
        assertEquals(30, params.historyItems)
        assertEquals(3 * day, params.gdsValidDays)
        assertEquals(60_000L, params.gdsInterval)
        assertEquals("cast", params.castConsumer)
        assertEquals("MAAVARON", params.interstitialAdUnit)
        assertEquals("12Plus_normal_android", params.pushTag)
        assertEquals("RemoveAll", params.removePushTag)
        assertEquals(2000, params.requestTimeout)
        assertEquals(1, params.requestsCount)
        assertEquals(2500, params.promoActivityScroll)
        assertEquals(0, params.appLifeCycleInMillis)
        // welcomePopUp, pipEnabled and domoEnabled all default to true.
        assertTrue(params.welcomePopUp && params.pipEnabled && params.domoEnabled)
    }

    @Test
    fun sourcesReadTheirRenamedKeysAndPages() {
        // The JSON keys settings and event_schemas land in settingsUrl and eventSchemas, the pages
        // object fills pages, and live, which is absent from the JSON, is left empty.
        val sources = MainSourcesFactory.createSourcesFromJson(JSONObject(config).getJSONObject("sources"))
        assertEquals("http://h/settings", sources.settingsUrl)
        assertEquals("http://h/schemas", sources.eventSchemas)
        assertEquals("/hp", sources.pages.hp)
        assertEquals("/search/%TEXT%", sources.pages.search)
        assertEquals("/index", sources.pages.indexMenu)
        assertEquals("", sources.live)
    }

    @Test
    fun configIsReadyOnlyWithTabsParamsAndSources() {
        // False here because reset left no tabs, params or sources.
        assertFalse(MainConfig.isReady())
        MainConfig.createConfig(JSONObject(config))
        assertTrue(MainConfig.isReady())
        assertEquals(listOf("homepage", "settings"), MainConfig.footer.tabs.map { it.id })
        assertEquals("#000000", MainConfig.footer.backgroundColor)
        // Replacing footer with an empty object drops the tabs, so isReady and isSettingsReady are
        // false even though params and sources are set.
        MainConfig.createConfig(JSONObject(config).apply { put("footer", JSONObject()) })
        assertFalse(MainConfig.isReady())
        assertFalse(MainConfig.isSettingsReady())

        // VersionControlAlert parses on its own: mandatory maxAppVersion 20.5 compares as a float,
        // the optional part keeps its days and button text, and an empty object gives an optional
        // part whose isEmpty is true.
        val alert = VersionControlAlert(JSONObject(config).getJSONObject("versionControlAlert"))
        assertEquals(20.5f, alert.mandatory.maxAppVersion.toFloat(), 0f)
        assertEquals(3, alert.optional.daysToDisplayAgain)
        assertEquals("later", alert.optional.cancelButton)
        assertTrue(VersionControlAlert(JSONObject()).optional.isEmpty)
    }

    @Test
    fun theConfigUrlSettingPointsTheConfigRequestAtAnotherServer() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The app's versionName fills the %VERSION% part of configUrl, so the expected request
        // path is built from it.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!
        val paths = mutableListOf<String>()
        // Port 0 lets the OS pick a free port; create binds at once, so base can read the port on
        // the next line.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        // Records each request path. /abroad answers isAbroad 1, and any other path gets the
        // config with ABROAD replaced by this server's /abroad URL, so init's follow-up request
        // comes back here too.
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val body = if (exchange.requestURI.path == "/abroad") """{"isAbroad":1}"""
                else config.replace("ABROAD", "$base/abroad")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            // commit writes configUrl synchronously, so the preference is in place before init
            // reads it.
            app.getSharedPreferences(app.getString(R.string.shared_preferences_file_key), 0).edit()
                .putString("configUrl", "$base/config/%VERSION%").commit()
            // runBlocking waits for the suspending init; exactly two requests must follow, the
            // versioned config first and /abroad second.
            runBlocking { MainConfig.init(app) }
            assertEquals(listOf("/config/$version", "/abroad"), paths)
            assertTrue(MainConfig.isReady())
            assertTrue(MainConfig.isAbroad)
            assertEquals(2 * day, MainConfig.params.historyDays)
        } finally {
            server.stop(0)
        }
    }
}
