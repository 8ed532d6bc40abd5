/*
 * Describes one item for the player: its source (a url or a set of VCM ids), clip and seek
 * positions, ads, mute, controller and display options, and measurement state. The object is
 * Serializable, but domoPlay is transient and is carried as text by the private writeObject and
 * readObject hooks, which must stay in step.
 */
package com.jalnovan.kscore.ksplayer.model

import android.graphics.drawable.Drawable
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.DisplayReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.model.measurments.PlayerPageParams
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject

data class KsPlayItem(
    val pipEnable: Boolean = true,
    var url: String = "",
    var videoVcmId: String = "",
    var channelId: String = "",
    var galleryChannelId: String = "",
    var image: Any? = null,
    var title: String = "",
    var subtitle: String = "",
    var withAds: Boolean = true,
    var paidContent: String = "",
    var isCleanMedia: Boolean = false,
    var clipIn: Long = 0L,
    var clipOut: Long = 0L,
    var seekTo: Long = 0L,
    var mute: Boolean = false,
    var numberOfViews: Int = 1,
    var epg: Boolean = true,
    var overlays: Boolean = true,
    var defaultArtwork: Drawable? = null,
    var playWhenReady: Boolean = true,
    var itemType: ItemType = ItemType.UNDEFINE,
    var useController: Boolean = true,
    var doubleTap: Boolean = false,
    var jumpValueInSeconds: Int = 10,
    var extra: Any? =null,
    var resizeMode: Int = 0,
    val playerPageParams: PlayerPageParams = PlayerPageParams(),
    @Transient var domoPlay: JSONObject = JSONObject(),
    var playerState: PlayerState = PlayerState.undefined,
    var displayReport: DisplayReport = DisplayReport.display_off
) : Serializable {
    // Playable either from a direct url or from a full set of VCM ids.
    fun isReadyToPlay(): Boolean {
        // A blank url (spaces only) counts as missing, so url "  " with channelId blank gives
        // false, while all three ids non-blank are enough on their own.
        return url.isNotBlank()
                || (videoVcmId.isNotBlank() &&
                channelId.isNotBlank() && galleryChannelId.isNotBlank())
    }

    /**
     * Default fields are written first and the JSON text follows, so readObject must read them
     * back in this same order.
     */
    private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(domoPlay.toString()) }

    /**
     * Default deserialization does not set the transient domoPlay, so it is rebuilt here from the
     * saved string, and invalid text throws a JSONException.
     */
    private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); domoPlay = JSONObject(input.readObject() as String) }
}
