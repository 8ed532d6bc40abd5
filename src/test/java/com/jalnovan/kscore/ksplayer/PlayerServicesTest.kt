/*
 * Runs player services against one HttpServer started before each test. It serves config with ad
 * rules, keys, a schema whose only event is play, and the playlist body held in playlistReply, and
 * it queues the JSON posted to /report. startServer then calls KsCoreManager.init and
 * PlayerNetworkManager.initQueue, so every test starts with the config loaded. The tests read
 * KsPlayerHelper.adsPolicy for item types and flags, send play reports through
 * PlayerReportsRepository, and drive KsPlayerHelper.prepare while pumping the main looper until
 * its listener answers.
 */
package com.jalnovan.kscore.ksplayer

import android.app.Application
import android.os.Looper
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerHelper
import com.jalnovan.kscore.ksplayer.helpers.OnPreparedListener
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerReportsRepository
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Against an in-process config server: the video-ads policy from the ad rules, the play reports
 * sent per action, and the playlist request (an empty playlist is an error; clip times in ms).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerServicesTest {
    /**
     * Holds the bodies posted to /report. The server thread fills it and the tests poll it with
     * timeouts.
     */
    private val reports = LinkedBlockingQueue<JSONObject>()
    /**
     * The reply for /playlist; each test sets it before calling prepare.
     */
    private var playlistReply = "{}"
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() = runBlocking {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        // No field in the play schema is mandatory, so unset fields stay out of the payload; the
        // tick check below relies on this for action.
        val play = """{"enabled":true,"endpoints":["$base/report"],"schema":{"action":{},"reason":{},"video_url":{},
            "player_state":{},"play_time_from_last_event":{},"error_message":{}}}"""
        // The playlist URL carries %VCM_ID% in its query, so the request path stays /playlist.
        server.createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/config" -> """{"params":{"domoEnabled":true,"advertising":{"dfpAdTag":"$base/vmap"}},
                    "adRules":{"vod":{"preroll":true,"midroll":false},"live":{"preroll":true,"midroll":true}},
                    "sources":{"eventSchemas":"$base/schema","keysUrl":"$base/keys","playlistUrl":"$base/playlist?vcm=%VCM_ID%"}}"""
                "/keys" -> """{"notes":{"note1_o":"o","note1_n":"n","note3":"k"}}"""
                "/schema" -> """{"schema_version":1,"keep_alive_interval":10,"events":{"play":$play}}"""
                "/playlist" -> playlistReply
                else -> {
                    // Only /report bodies are parsed and queued; any other unknown path just gets
                    // {}.
                    if (exchange.requestURI.path == "/report")
                        reports.add(JSONObject(exchange.requestBody.readBytes().decodeToString()))
                    "{}"
                }
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // init's coroutine exceptions are swallowed here, so a failed load shows up only as
        // failing assertions.
        KsCoreManager.init(
            RuntimeEnvironment.getApplication(), "$base/config", "mobile", false, "app1",
            R.string.measurements_shared_preferences_file_key, "device1", 3000, 1, "consumer",
            handler = CoroutineExceptionHandler { _, _ -> }
        )
        // Sets up the player's network queue with the app context before any report or prepare.
        PlayerNetworkManager.initQueue(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * A helper with only an item and a playlist. adsPolicy is derived from the item type, withAds
     * and the playlist's hasAds.
     */
    private fun policy(itemType: ItemType, hasAds: Boolean = true, withAds: Boolean = true) = KsPlayerHelper().apply {
        ksPlayItem = KsPlayItem(itemType = itemType, withAds = withAds)
        playlist = Playlist(JSONObject("""{"videoDetails":{"hasAds":$hasAds}}"""))
    }.adsPolicy

    @Test
    fun adsPolicyFollowsTheAdRules() {
        // VOD rules allow only preroll, giving JUST_PREROLLS, and live rules allow both, giving
        // ALL_ADS. SHORT and PROMO get no ads even with both flags on, and either flag set to
        // false gives NO_ADS.
        assertEquals(VideoAdsPolicy.JUST_PREROLLS, policy(ItemType.VOD))
        assertEquals(VideoAdsPolicy.ALL_ADS, policy(ItemType.LIVE))
        assertEquals(VideoAdsPolicy.NO_ADS, policy(ItemType.SHORT))
        assertEquals(VideoAdsPolicy.NO_ADS, policy(ItemType.PROMO))
        assertEquals(VideoAdsPolicy.NO_ADS, policy(ItemType.VOD, hasAds = false))
        assertEquals(VideoAdsPolicy.NO_ADS, policy(ItemType.LIVE, withAds = false))
    }

    @Test
    fun playReportsCarryTheActionAndTicksFollowTheKeepAlive() {
        val repo = PlayerReportsRepository()
        val playlist = Playlist(JSONObject("""{"media":[{"url":"https://a/1.m3u8"}]}"""))
        val item = KsPlayItem(itemType = ItemType.VOD, playerState = PlayerState.full_screen)

        // A report carrying an action and a reason is sent right away.
        repo.reportPlay(null, playlist, item, ActionReport.pause, ReasonReport.user)
        val pause = reports.poll(10, TimeUnit.SECONDS)
        assertNotNull(pause)
        assertEquals("pause", pause!!.getString("action"))
        assertEquals("user", pause.getString("reason"))
        assertEquals("https://a/1.m3u8", pause.getString("video_url"))
        assertEquals("full_screen", pause.getString("player_state"))
        // The repository remembers the last action it reported.
        assertEquals(ActionReport.pause, repo.lastActionReported)

        // Ticks below the 10 s keep-alive send nothing; the next one carries the watched seconds.
        repo.reportPlay(null, playlist, item, watchingTimeMillis = 4_000)
        // A 1 s poll is enough to show that the 4,000 ms tick sent nothing.
        assertNull(reports.poll(1, TimeUnit.SECONDS))
        // 12,000 ms passes the schema's keep_alive_interval of 10, and the report carries 12, so
        // the milliseconds are sent as whole seconds.
        repo.reportPlay(null, playlist, item, watchingTimeMillis = 12_000)
        val tick = reports.poll(10, TimeUnit.SECONDS)
        assertNotNull(tick)
        assertFalse(tick!!.has("action"))
        assertEquals(12, tick.getInt("play_time_from_last_event"))

        // An action is reported even though no keep-alive time has built up since the last tick.
        repo.reportPlay(null, playlist, item, ActionReport.change_speed, ReasonReport.user)
        assertEquals("change_speed", reports.poll(10, TimeUnit.SECONDS)!!.getString("action"))
    }

    /**
     * Calls prepare, then waits up to 10 s of wall time, sleeping 20 ms and running main-looper
     * work each round, since the playlist request runs off the test thread. Returns whether
     * onPrepared fired and the error type, which is null if onError never fired.
     */
    private fun prepare(item: KsPlayItem): Pair<Boolean, Int?> {
        var prepared = false
        var error: Int? = null
        KsPlayerHelper().apply { ksPlayItem = item }.prepare(RuntimeEnvironment.getApplication(), item, object : OnPreparedListener {
            override fun onPrepared() { prepared = true }
            override fun onError(messageType: Int, showMessage: Boolean) { error = messageType }
        })
        val end = System.currentTimeMillis() + 10_000
        while (!prepared && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return prepared to error
    }

    @Test
    fun playlistRequestAnswersErrorWhenEmptyAndSetsClipTimesInMs() {
        val item = KsPlayItem(videoVcmId = "v1", channelId = "c1", galleryChannelId = "g1")
        // An empty media list must end in onError, with message type 8 expected.
        playlistReply = """{"media":[]}"""
        assertEquals(false to 8, prepare(item))

        // The playlist gives a duration of 90 with isLive false.
        playlistReply = """{"media":[{"url":"https://a/1.m3u8","duration":90}],"videoDetails":{"isLive":false}}"""
        assertEquals(true to null, prepare(item))
        // prepare writes the clip times into the item itself: clipIn 0 and clipOut 90 × 1000 =
        // 90,000. It also sets itemType to VOD.
        assertEquals(0L, item.clipIn)
        assertEquals(90_000L, item.clipOut)
        assertEquals(ItemType.VOD, item.itemType)
    }
}
