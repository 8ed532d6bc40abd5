/*
 * Runs on the JVM under Robolectric with a bare Application, so org.json and the main Looper
 * behave as on a device. The network test talks to a real local HttpServer, not a mock. The user
 * test leaves the shared UserManager holding an empty User.
 */
package com.jalnovan.kscore

import android.app.Application
import android.os.Looper
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * JSON readers' defaults, failed requests turned into message types, and the user kept and
 * restored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KsCoreHelpersTest {

    @Test
    fun jsonReadersGiveDefaultsForMissingNullAndWrongValues() {
        // Here "i" holds the string "7" and "n" holds an explicit JSON null. These test coercion
        // and null handling, not just absent keys.
        val json = JSONObject("""{"s":"a","i":"7","n":null,"o":{"k":1},"arr":[1]}""")
        assertEquals("a", Utils.getJsonStringValue(json, "s"))
        assertEquals("", Utils.getJsonStringValue(json, "missing"))
        // An explicit null yields the supplied default "d".
        assertEquals("d", Utils.getJsonStringValue(json, "n", "d"))
        assertEquals(7, Utils.getJsonIntValue(json, "i"))
        // "a" is not a number, so the default 5 is returned instead of an exception.
        assertEquals(5, Utils.getJsonIntValue(json, "s", 5))
        assertEquals(30L, Utils.getJsonLongValue(json, "missing", 30L))
        assertEquals(0f, Utils.getJsonFloatValue(json, "missing"), 0f)
        assertTrue(Utils.getJsonBooleanValue(json, "missing", true))
        assertEquals(1, Utils.getJsonObject(json, "o").getInt("k"))
        // absent or of another type: empty, never null
        assertEquals(0, Utils.getJsonObject(json, "arr").length())
        assertEquals(0, Utils.getJsonArray(json, "missing").length())
        // A null object also gives an empty result, which isNotEmpty reports as false.
        assertFalse(Utils.isNotEmpty(Utils.getJsonObject(null, "o")))
        // The same reader used as an extension on JSONObject, brought into scope by with(Utils).
        assertEquals("a", with(Utils) { json.getJsonStringValue("s") })
    }

    @Test
    fun failedRequestsGiveTheirMessageType() = runBlocking {
        // Port 0 lets the OS pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Any path not listed, such as /fail below, gets 500.
        server.createContext("/") { exchange ->
            val (code, body) = when (exchange.requestURI.path) {
                "/json" -> 200 to """{"a":1}"""
                "/text" -> 200 to "not json"
                "/empty" -> 204 to ""
                else -> 500 to "oops"
            }
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer to send no body, which the 204 reply needs; the
            // other replies declare their byte count.
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            assertEquals(1, (NetworkManager.get("$base/json") as NetworkResponse.ResponseJSONObject).response.getInt("a"))
            assertTrue(NetworkManager.get("$base/empty") is NetworkResponse.ResponseEmpty)
            // A 200 whose body is not JSON counts as a data error, not a network error.
            val dataError = NetworkManager.get("$base/text") as NetworkResponse.ResponseError
            assertEquals(NetworkManager.GENERAL_DATA_ERROR, dataError.messageType)
            // The posted map comes back on errorItem as the JSON {"k":"v"}, next to the 500 code.
            val serverError = NetworkManager.post("$base/fail", mapOf("k" to "v")) as NetworkResponse.ResponseError
            assertEquals(NetworkManager.GENERAL_NETWORK_ERROR, serverError.messageType)
            assertEquals(500, serverError.errorItem.responseCode)
            assertEquals("""{"k":"v"}""", serverError.errorItem.payloadDataJson)
        } finally {
            // Placed in finally so the server stops even when an assertion above fails.
            server.stop(0)
        }
        // nothing listens there any more: no reply at all
        val noReply = NetworkManager.get("$base/json", 1000, 2) as NetworkResponse.ResponseError
        // With the server stopped, the connection fails before any status arrives, so responseCode
        // stays 0 while the type is still a network error.
        assertEquals(NetworkManager.GENERAL_NETWORK_ERROR, noReply.messageType)
        assertEquals(0, noReply.errorItem.responseCode)
    }

    @Test
    fun userIsKeptAndRestored() {
        val user = User("acc1", "a@b.c", "Dana")
        user.lastGdsRequestDate = 123L
        UserManager.setUser(user)
        // 86,400,000 ms is one day, so expirationDate lies in the future and the subscription
        // counts as active.
        val future = System.currentTimeMillis() + 86_400_000L
        UserManager.setTransaction(Transaction(JSONObject("""{"productName":"Plus","expirationDate":$future,"product":{"productId":"p1"}}""")))
        // Drains tasks queued on the main looper, so state set through it is visible to the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("acc1", UserManager.getAccountIdOrNull())
        assertTrue(UserManager.isUserExist() && UserManager.isUserSubscribed())
        assertEquals("p1", UserManager.getProductIdOrNull())

        // the stored form (toString) reads back into the same user
        val restored = User(jsonObject = JSONObject(UserManager.user.value.toString()))
        // Every field checked here survives the toString-to-JSON round trip, including
        // lastGdsRequestDate 123 and the nested transaction.
        assertEquals("a@b.c", restored.email)
        assertEquals("Dana", restored.userName)
        assertEquals(123L, restored.lastGdsRequestDate)
        assertEquals("Plus", restored.transaction.productName)
        assertTrue(restored.hasSubscription)

        // An empty User counts as no user, and the account id falls back to null.
        UserManager.setUser(User())
        assertFalse(UserManager.isUserExist())
        assertEquals(null, UserManager.getAccountIdOrNull())
    }
}
