/*
 * Checks the player's data models without a server. Playlist is built from JSON and read through
 * its fields and a cursor over media (selectMedia, nextMedia, hasNext, selectedMedia). Epg is
 * built from a programme list, sorted by start time, and queried against the current clock and
 * each programme's isPlaying flag. KsPlayItem goes through Java serialization and back.
 */
package com.jalnovan.kscore.ksplayer

import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Playlist parsing and the choice of media, the guide's programme on air, and play item serialization. */
@RunWith(RobolectricTestRunner::class)
class PlayerModelTest {

    @Test
    fun playlistParsesAndChoosesMediaWithFallbacks() {
        // Three media entries: the first is not clean and has cdn, duration and ssai; the second
        // is clean; the third has startIn. The details, next episode and ad fields cover the
        // nested parsers.
        val playlist = Playlist(JSONObject("""{"media":[
            {"url":"https://a/1.m3u8","cdn":"akamai","duration":1800,"clean":false,"ssai":true},
            {"url":"https://b/2.m3u8","clean":true},
            {"url":"https://c/3.m3u8","startIn":1000}],
            "videoDetails":{"isLive":false,"hasAds":true,"programName":"show","programStartDate":1700000000,
              "extraParams":{"protectedContent":true,"showEPG":false}},
            "nextEpisode":{"pageUrl":"/next","title":"ep 2"},"iu":"/iu","custParams":"a=1","makoCatDFP":{"iu":"/x"}}"""))
        assertTrue(playlist.isNotEmpty() && playlist.hasMedia && playlist.isNotLive())
        assertEquals("show", playlist.videoDetails.programName)
        assertEquals(1700000000L, playlist.videoDetails.programStartDate)
        assertTrue(playlist.videoDetails.extraParams.protectedContent)
        assertTrue(playlist.nextEpisode.isNotEmpty())
        assertEquals("ep 2", playlist.nextEpisode.title)
        assertEquals("/x", playlist.makoCatDFP.getString("iu"))

        // With false the first entry is chosen. With true the clean entry b is chosen, and that
        // also moves the cursor, since nextMedia then gives c.
        val first = playlist.selectMedia(false)
        assertEquals("https://a/1.m3u8", first.url)
        assertEquals(1800L, first.duration)
        assertTrue(first.ssai)
        // True while media remain after the selected entry.
        assertTrue(playlist.hasNext)
        assertEquals("https://b/2.m3u8", playlist.selectMedia(true).url)

        // Fallbacks go down the list from the selected media, then run out.
        assertEquals("https://c/3.m3u8", playlist.nextMedia().url)
        // selectedMedia follows nextMedia, so c is now selected with its startIn of 1000.
        assertEquals(1000L, playlist.selectedMedia.startIn)
        assertFalse(playlist.hasNext)
        // Past the last entry, nextMedia returns an empty media instead of throwing.
        assertFalse(playlist.nextMedia().isNotEmpty())
    }

    @Test
    fun playlistWithoutMediaIsEmpty() {
        // Without a media key, every media check comes out empty, while isLive is still read from
        // videoDetails.
        val playlist = Playlist(JSONObject("""{"videoDetails":{"isLive":true}}"""))
        assertTrue(playlist.isEmpty())
        assertFalse(playlist.hasMedia)
        assertFalse(playlist.selectMedia(false).isNotEmpty())
        assertTrue(playlist.isLive())
        assertFalse(playlist.nextEpisode.isNotEmpty())
        // creditsTime is 0 when the JSON gives none.
        assertEquals(0F, playlist.creditsTime)
    }

    @Test
    fun epgFindsTheProgrammeOnAirAndItsNeighbours() {
        // Times are built around the real clock because Epg compares programmes with the current
        // time.
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        // Given out of order: "before" ended an hour ago, "now" runs from an hour ago to an hour
        // ahead, and "later" starts in an hour.
        val epg = Epg(JSONObject("""{"programs":[
            {"programName":"later","startTime":${now + hour},"endTime":${now + 2 * hour}},
            {"programName":"before","startTime":${now - 2 * hour},"endTime":${now - hour}},
            {"programName":"now","startTime":${now - hour},"endTime":${now + hour}}]}"""))
        // The list is sorted by start time.
        assertEquals(listOf("before", "now", "later"), epg.epgList.map { it.programName })
        val live = epg.currentLiveItem()
        assertEquals("now", live.programName)
        assertTrue(live.isLive && live.isPlaying && !live.isFuture)
        // "now" sits at index 1 of the sorted list.
        assertEquals(1, epg.currentLivePosition())
        assertEquals(live, epg.currentPlayingItem())
        assertTrue(epg.epgList[2].isFuture)
        assertEquals("later", epg.getNextItem(live).programName)
        // The last programme has no next, so getNextItem returns an empty item.
        assertFalse(epg.getNextItem(epg.epgList[2]).isNotEmpty())

        // A programme chosen by the user becomes the one playing.
        live.isPlaying = false
        // currentPlayingItem follows the isPlaying flag, not the clock, so a past programme can be
        // the one playing.
        epg.epgList[0].isPlaying = true
        assertEquals("before", epg.currentPlayingItem().programName)

        // Programmes that ended before the DVR window are dropped.
        epg.modifyEpgList(now - 30 * 60_000L)
        // With the window starting 30 minutes ago, "before" (which ended 60 minutes ago) is
        // removed and "now" is kept.
        assertEquals(listOf("now", "later"), epg.epgList.map { it.programName })
        // An Epg built from empty JSON has no live item.
        assertFalse(Epg(JSONObject()).currentLiveItem().isNotEmpty())
    }

    @Test
    fun playItemSurvivesSerialization() {
        // Writes the item with ObjectOutputStream and reads it back, as a round trip through saved
        // state would.
        fun roundTrip(item: KsPlayItem): KsPlayItem {
            val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(item) } }.toByteArray()
            return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as KsPlayItem
        }
        // The default domoPlay comes back as an empty JSONObject.
        assertEquals(0, roundTrip(KsPlayItem()).domoPlay.length())
        // The JSONObject field must come back with its content, not just the plain fields.
        val item = roundTrip(KsPlayItem(title = "t", domoPlay = JSONObject("""{"a":1}""")))
        assertEquals("t", item.title)
        assertEquals(1, item.domoPlay.getInt("a"))
    }
}
