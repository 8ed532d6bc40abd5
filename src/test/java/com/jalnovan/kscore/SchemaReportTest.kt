/*
 * Tests schema-driven reporting in two steps. First, EventFactory parses an event's JSON into its
 * flags, endpoints and schema map; SchemaMapFactory fills a copy of that map; and createPayload
 * turns the copy into the JSON that would be sent. Second, an in-process HTTP server serves
 * config, keys and the same schema so that KsCoreManager.init can load them, and a report prepared
 * and sent through KsCoreManager is caught at the endpoint that schema names. The pageView string
 * is shared by both tests, with %BASE% replaced by each test's own host.
 */
package com.jalnovan.kscore

import android.app.Application
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.EventFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A report map built from a schema with mandatory and missing values, and a report really sent
 * to the endpoints its schema names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SchemaReportTest {
    /**
     * Shared event JSON; %BASE% is swapped for a host before parsing. It mixes mandatory,
     * optional, preset (tracker_version carries t1), unknown (not_a_name) and nested (device_data)
     * fields, so one payload shows each rule below.
     */
    private val pageView = """{"enabled":true,"endpoints":["%BASE%/report"],"schema":{
        "event_name":{"mandatory":true}, "page_url":{"mandatory":true}, "item_id":{"mandatory":true},
        "channel_id":{}, "push_id":{"mandatory":false}, "tracker_version":{"value":"t1"}, "not_a_name":{},
        "device_data":{"schema":{"device_os":{},"device_type":{}}}}}"""

    @Test
    fun payloadKeepsSetValuesAndMarksOnlyMandatoryErrors() {
        // A dummy host is enough here because this test never sends anything.
        val event = EventFactory.createEventFromJson(JSONObject(pageView.replace("%BASE%", "http://x")))
        assertTrue(event.enabled)
        assertEquals(listOf("http://x/report"), event.endpoints)
        val stored = event.schema!!
        assertFalse(stored.containsKey(Name.type)) // "not_a_name" is dropped

        // Values are set on a clone of the stored schema, not on the schema itself; the final
        // assertion relies on this.
        val map = SchemaMapFactory.createEmptyMap().apply { putAll(stored.clone()) }
        // setReportValues copies matching keys from a JSON object. video_url has no entry in the
        // schema, so it must not appear in the payload.
        SchemaMapFactory.setReportValues(map, JSONObject("""{"page_url":"p/1","video_url":"not in schema"}"""))
        // The next three lines contrast the rules: error on mandatory item_id is sent as "error",
        // error on optional channel_id drops the field, and force_error on optional push_id still
        // sends "error".
        SchemaMapFactory.setReportValue(map, Name.item_id, CustomReportValue.error)
        SchemaMapFactory.setReportValue(map, Name.channel_id, CustomReportValue.error)
        SchemaMapFactory.setReportValue(map, Name.push_id, CustomReportValue.force_error)
        // A nested field holds its own schema map, so device_os is set on device_data's inner map;
        // device_type is left unset.
        map[Name.device_data]!!.schema!!.let { SchemaMapFactory.setReportValue(it, Name.device_os, "Android") }

        // createPayload's result is passed through JSONObject.wrap and cast, so the test expects a
        // map-shaped value that wraps to a JSONObject.
        val payload = JSONObject.wrap(SchemaMapFactory.createPayload(map)) as JSONObject
        assertEquals("p/1", payload.getString("page_url"))
        assertEquals("t1", payload.getString("tracker_version")) // preset by the schema
        assertEquals("error", payload.getString("item_id")) // mandatory, no value
        assertEquals("error", payload.getString("push_id")) // forced
        assertFalse(payload.has("channel_id")) // error on an optional field is left out
        assertFalse(payload.has("event_name")) // still none
        assertFalse(payload.has("video_url"))
        assertEquals("Android", payload.getJSONObject("device_data").getString("device_os"))
        // values went into the copy only
        assertEquals(CustomReportValue.none, stored[Name.page_url]!!.reportValue)
    }

    @Test
    fun reportIsPostedToTheSchemaEndpoints() = runBlocking {
        // Collects bodies posted to any path other than config, keys and schema. The server thread
        // adds to it, and the test thread polls with a timeout.
        val received = LinkedBlockingQueue<String>()
        // Synchronized because the exception handler can be called from coroutine threads rather
        // than the test thread.
        val failures = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        // Port 0 lets the OS pick a free port. base is read from the bound address afterwards, so
        // the served URLs point back at this server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        // One handler covers every path. The config names the schema and keys URLs, the keys reply
        // supplies note1_n (checked later), and the schema sends page_view reports to
        // $base/report.
        server.createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/config" -> """{"params":{"domoEnabled":true},"sources":{"eventSchemas":"$base/schema","keysUrl":"$base/keys"}}"""
                "/keys" -> """{"notes":{"note1_o":"o","note1_n":"n","note3":"k"}}"""
                "/schema" -> """{"schema_version":1,"events":{"page_view":${pageView.replace("%BASE%", base)}}}"""
                else -> { received.add(exchange.requestBody.readBytes().decodeToString()); "{}" }
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // try/finally stops the server even when an assertion fails.
        try {
            // The assertions right after assume init has loaded config, keys and schema by the
            // time it returns. Exceptions from its coroutines are collected in failures instead of
            // being thrown.
            KsCoreManager.init(
                RuntimeEnvironment.getApplication(), "$base/config", "mobile", false, "app1",
                R.string.measurements_shared_preferences_file_key, "device1", 3000, 1, "consumer",
                handler = CoroutineExceptionHandler { _, e -> failures.add(e) }
            )
            // Compared with an empty list so that a failure message prints the collected
            // exceptions.
            assertEquals(emptyList<Throwable>(), failures)
            assertTrue(KsCoreConfig.isReady)
            assertEquals("n", KsCoreManager.playerKeys["note1_n"])

            // The map comes from the loaded page_view schema, so it already carries
            // tracker_version t1 before page_url is set.
            val map = KsCoreManager.prepareReport(EventType.page_view, 1000L)
            SchemaMapFactory.setReportValue(map, Name.page_url, "home")
            KsCoreManager.report(EventType.page_view, map)

            // Waits up to 10 s for the posted body; null means nothing reached the endpoint in
            // time.
            val body = received.poll(10, TimeUnit.SECONDS)
            assertNotNull(body)
            val sent = JSONObject(body!!)
            assertEquals("home", sent.getString("page_url"))
            assertEquals("t1", sent.getString("tracker_version"))
        } finally {
            server.stop(0)
        }
    }
}
