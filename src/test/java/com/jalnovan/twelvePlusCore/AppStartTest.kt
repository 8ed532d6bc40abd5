/*
 * Runs Core.init against a local HttpServer and checks which endpoints it requests, in which
 * order, for each gdt action, and that the finish callback runs exactly once. The handler records
 * each request as its path, or as path:et when the body carries an et value. It answers with
 * canned JSON, or with a 500 for any recorded name listed in failing. Each test sets the stored
 * user, gdtReply and failing before start(), which runs init off the main thread while pumping the
 * main looper. setUp starts a fresh server and user state for every test, and tearDown stops the
 * server.
 */
package com.jalnovan.twelvePlusCore

import android.app.Application
import android.os.Looper
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.model.AppStartCallback
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Core.init against an in-process server: the calls AppStart makes, in order, per gdt action, and
 * that onAppStartFinish fires exactly once, also when a step fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStartTest {
    /**
     * Bound to port 0 so the system picks a free port; start() reads the chosen port back to build
     * every URL.
     */
    private lateinit var server: HttpServer
    /**
     * The server's handler thread appends to this list while the test thread reads it, so it is
     * synchronized.
     */
    private val calls = Collections.synchronizedList(ArrayList<String>())
    /**
     * Raw query of the latest gdt request, so a test can see what init put in place of %EU% and
     * %DAC%.
     */
    private var gdtQuery = ""
    private var gdtReply = "[]"
    /**
     * Matched against the recorded name, so "history" fails every history request, while a name
     * like "entitlements:nso" would fail only that et.
     */
    private var failing = setOf<String>()
    /**
     * Incremented by the callback; every test expects exactly 1, including those where a step
     * fails.
     */
    private var finished = 0

    @Before
    fun setUp() {
        // UserManager state outlives a single test, so each test begins with an empty User and an
        // empty group.
        UserManager.setUser(User())
        UserManager.userGroup = ""
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            // Example: an /entitlements request whose body contains "et=gds" is recorded as
            // "entitlements:gds"; a body without et= leaves et null and the name is the bare path.
            val et = Regex("et=(\\w+)").find(exchange.requestBody.readBytes().decodeToString())?.groupValues?.get(1)
            val call = if (et == null) path else "$path:$et"
            calls.add(call)
            if (path == "gdt") gdtQuery = exchange.requestURI.query
            // failing is checked first so any call can be made to fail. The et == "gds" branch
            // comes after the path branches, so only an entitlements call with et gds gets a
            // transaction list; any other et gets the caseId reply.
            val reply = when {
                call in failing -> null
                path == "userGroup" -> """{"userGroup":"g1"}"""
                path == "gdt" -> gdtReply
                path == "history" -> """{"vods":[]}"""
                et == "gds" -> """{"transaction":[]}"""
                else -> """{"caseId":1}"""
            }?.toByteArray()
            // A length of -1 tells HttpServer that no body follows, so a failed call is a bare
            // 500.
            exchange.sendResponseHeaders(if (reply == null) 500 else 200, reply?.size?.toLong() ?: -1)
            reply?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Writes the user's string form to the app preferences under "user"; the tests depend on init
     * reading the user back from there.
     */
    private fun storeUser(user: User) {
        val ctx = RuntimeEnvironment.getApplication()
        Utils.saveStringToPreferences(ctx, ctx.getString(R.string.shared_preferences_file_key), "user", user.toString())
    }

    private fun start() {
        val base = "http://127.0.0.1:${server.address.port}"
        // Runs init on an IO thread so that this thread stays free to drive the main looper until
        // the job ends.
        val job = CoroutineScope(Dispatchers.IO).launch {
            Core.init(
                RuntimeEnvironment.getApplication(), "mobile", "app1", "$base%PAGE_URL%", "$base/gdt?eu=%EU%&dac=%DAC%",
                "$base/entitlements", 60_000L, "$base/history?du=%DEVICE_ID%&dac=%ACCOUNT_ID%", "$base/addHistory",
                30, 30L * 24 * 3600 * 1000, false, "$base/userGroup?du=%DEVICE_ID%", "", "", "", "", "", 2000,
                object : AppStartCallback {
                    override suspend fun onAppStartFinish() {
                        finished++
                    }
                })
        }
        // callGDS hands the transaction to the main thread, so the main looper is kept running.
        while (job.isActive) {
            // Runs whatever has been posted to the main looper, then sleeps 5 ms so the loop does
            // not spin.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun noneWithoutUser_loadsUserGroupGdtHistory() {
        // With no stored user and a NONE action, the group comes from the userGroup reply ("g1")
        // and no entitlements call is made.
        gdtReply = """[{"action":"NONE"}]"""
        start()
        assertEquals(listOf("userGroup", "gdt", "history"), calls)
        assertEquals("g1", UserManager.userGroup)
        assertEquals(1, finished)
    }

    @Test
    fun noneForSubscriberWithOldGds_skipsUserGroupAndCallsGds() {
        // A subscriber, whose transaction expires one day ahead and whose last gds request was two
        // minutes ago, gets no userGroup call but does get a gds call.
        storeUser(User("acc1", "a@b.c", "A").apply {
            transaction = Transaction(JSONObject().put("expirationDate", System.currentTimeMillis() + 86_400_000L))
            lastGdsRequestDate = System.currentTimeMillis() - 120_000L
        })
        gdtReply = """[{"action":"NONE"}]"""
        start()
        assertEquals(listOf("gdt", "entitlements:gds", "history"), calls)
        assertEquals(1, finished)
    }

    @Test
    fun noneWithRecentGds_callsNoGds() {
        // A gds timestamp of now means no gds call for NONE, and userGroup is still requested
        // because this user has no transaction.
        storeUser(User("acc1", "a@b.c", "A").apply { lastGdsRequestDate = System.currentTimeMillis() })
        gdtReply = """[{"action":"NONE"}]"""
        start()
        assertEquals(listOf("userGroup", "gdt", "history"), calls)
        assertEquals(1, finished)
    }

    @Test
    fun gdsWithStoredUser_sendsTheUsersMailAndCallsGds() {
        storeUser(User("acc1", "a@b.c", "A"))
        gdtReply = """[{"action":"GDS"}]"""
        start()
        assertEquals(listOf("userGroup", "gdt", "entitlements:gds", "history"), calls)
        // Shows the placeholders replaced: %EU% by the user's mail and %DAC% by the account id.
        assertEquals("eu=a@b.c&dac=acc1", gdtQuery)
        assertEquals(1, finished)
    }

    @Test
    fun nsoWithFailingHistory_logsOutAndStillFinishes() {
        storeUser(User("acc1", "a@b.c", "A"))
        gdtReply = """[{"action":"NSO"}]"""
        // With history failing, the recorded list holds two history requests; the user is gone
        // afterwards and the callback still runs once.
        failing = setOf("history")
        start()
        assertEquals(listOf("userGroup", "gdt", "entitlements:nso", "history", "history"), calls)
        assertFalse(UserManager.isUserExist())
        assertEquals(1, finished)
    }

    @Test
    fun failingUserGroupAndGdt_countAsDoneAndFinish() {
        // Both calls return 500, so the group stays empty; the history call and the callback still
        // happen.
        failing = setOf("userGroup", "gdt")
        start()
        assertEquals(listOf("userGroup", "gdt", "history"), calls)
        assertEquals("", UserManager.userGroup)
        assertEquals(1, finished)
    }
}
