/*
 * Builds a serializable display model from a JSONObject, reading each text field by key when the
 * object is created. The picture comes from "pic", then "picUrl", then a random entry of the
 * "pics" array. The nested PlayVideoInTeaser holds the video references and writes its JSONObject
 * into the serialized stream as text. params turns the main text fields back into a JSON string,
 * and isTheSameAs compares only the text fields and the play-button flag.
 */
package com.jalnovan.twelvePlusCore.model

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.random.Random
import kotlin.random.nextInt
import org.json.JSONObject

class Hero(heroObj:JSONObject):Serializable{

    var title = Utils.getJsonStringValue(heroObj,"title")
    var caption = Utils.getJsonStringValue(heroObj,"caption")
    /**
     * Each "@" becomes " ∙ ", so "A@B" reads "A ∙ B"; params reverses this for extraInfo only.
     */
    var subtitle = Utils.getJsonStringValue(heroObj,"subtitle").replace("@"," ∙ ")
    var description = Utils.getJsonStringValue(heroObj,"description")
    var extraInfo = Utils.getJsonStringValue(heroObj,"extraInfo").replace("@"," ∙ ")
    var logo = Utils.getJsonStringValue(heroObj,"logo")
    var buttonText = Utils.getJsonStringValue(heroObj,"buttonText")
    var showPlayButton = Utils.getJsonBooleanValue(heroObj,"showPlayButton")
    /**
     * pageUrl and clickItem are not read from the JSON, but pageUrl still counts in isNotEmpty.
     */
    var pageUrl =""
    var clickItem =""
    /**
     * "picUrl" is read only when the "pic" value is blank.
     */
    var picUrl = Utils.getJsonStringValue(heroObj,"pic").ifBlank { Utils.getJsonStringValue(heroObj,"picUrl") }

    var playVideoInTeaser = PlayVideoInTeaser(Utils.getJsonObject(heroObj,"playVideoInTeaser"))

    var progress = 0
    var progressMax = 0

    private val pics = ArrayList<String>()
    val credits = ArrayList<CreditItem>()

    var domoClick = ""

    init {
        val picsArray = Utils.getJsonArray(heroObj,"pics")
        if (Utils.isNotEmpty(picsArray)){
            for (i in 0 until picsArray.length()){
                // Entries that are not JSONObjects are skipped, and exceptions are swallowed so
                // one bad entry does not stop the loop.
                try {
                    val item = picsArray[i] as? JSONObject
                    item?.apply {
                        pics.add(Utils.getJsonStringValue(this,"picUrl"))
                    }
                }catch (_:Exception){}
            }
        }
        // Fall back to a random picture from the list when no main picture is set
        if (pics.isNotEmpty()){
            // The guard is needed because nextInt on an empty range throws. With three pics, the
            // index is 0, 1 or 2, and it is drawn even when picUrl is already set.
            val index = Random.nextInt(pics.indices)
            picUrl = picUrl.ifBlank { pics[index] }
        }
    }

    class PlayVideoInTeaser(playVideoInTeaserObj:JSONObject):Serializable{
        var promoUrl = Utils.getJsonStringValue(playVideoInTeaserObj,"promoUrl")
        var videoVcmId = Utils.getJsonStringValue(playVideoInTeaserObj,"videoVcmId")
        var videoChannelId = Utils.getJsonStringValue(playVideoInTeaserObj,"videoChannelId")
        var videoGalleryChannelId = Utils.getJsonStringValue(playVideoInTeaserObj,"videoGalleryChannelId")
        var isLive = Utils.getJsonBooleanValue(playVideoInTeaserObj,"isLive")

        /**
         * JSONObject does not implement Serializable, so it is left out of default serialization
         * and carried as a string by writeObject and readObject.
         */
        @Transient var domoPlay = Utils.getJsonObject(playVideoInTeaserObj,"domoPlay")
            private set

        /**
         * isLive and domoPlay do not count towards being non-empty.
         */
        fun isNotEmpty():Boolean =
            promoUrl.isNotBlank() || videoVcmId.isNotBlank() || videoChannelId.isNotBlank() || videoGalleryChannelId.isNotBlank()
        val isEmpty:Boolean
            get() = !isNotEmpty()

        /**
         * domoPlay is compared by its toString text, not by object identity.
         */
        fun isTheSameAs(other:PlayVideoInTeaser):Boolean{
            return promoUrl == other.promoUrl && videoVcmId == other.videoVcmId && videoChannelId == other.videoChannelId &&
                    videoGalleryChannelId == other.videoGalleryChannelId && isLive == other.isLive && domoPlay.toString() == other.domoPlay.toString()
        }

        /**
         * The string is written after the default fields, and readObject must read it in the same
         * order.
         */
        private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(domoPlay.toString()) }

        private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); domoPlay = JSONObject(input.readObject() as String) }
    }

    /**
     * A non-empty pics list counts even if every picUrl in it is blank.
     */
    fun isNotEmpty():Boolean =
        title.isNotBlank() || caption.isNotBlank() || subtitle.isNotBlank() || description.isNotBlank() || extraInfo.isNotBlank() ||
                logo.isNotBlank() || buttonText.isNotBlank() || pageUrl.isNotBlank() || picUrl.isNotBlank() || pics.size > 0 || playVideoInTeaser.isNotEmpty()

    fun isEmpty():Boolean =
        !isNotEmpty()

    /**
     * Builds the JSON text by hand, quoting the text fields with JSONObject.quote, which escapes
     * quotes, backslashes and control characters such as newlines. For example, the title
     * He said "hi" becomes "He said \"hi\"".
     */
    val params:String
        get() = "{" +
        "\"subtitle\":${JSONObject.quote(subtitle)},"+
        "\"logo\":\"${logo}\","+
        "\"description\":${JSONObject.quote(description)},"+
        "\"title\":${JSONObject.quote(title)},"+
        "\"picUrl\":\"${picUrl}\","+
        "\"extraInfo\":${JSONObject.quote(extraInfo.replace(" ∙ ","@"))}"+
        "}"

    /**
     * picUrl, pageUrl, playVideoInTeaser, progress and credits are ignored here.
     */
    fun isTheSameAs(other:Hero):Boolean{
        return title == other.title && caption == other.caption && subtitle == other.subtitle && description == other.description && extraInfo == other.extraInfo &&
                logo == other.logo && buttonText == other.buttonText && showPlayButton == other.showPlayButton
    }

    fun isNotTheSameAs(other:Hero):Boolean{
        return !isTheSameAs(other)
    }
}
