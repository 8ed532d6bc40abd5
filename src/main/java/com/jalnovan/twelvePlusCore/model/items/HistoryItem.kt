/*
 * Watch-history entry: a homepage item that also reads button text, a fully-watched flag, a status
 * timestamp and the watched and total durations. The two duration setters copy their values into
 * the hero's progress fields, so the parent class has to build hero before this class's
 * initializers run.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONObject

class HistoryItem(historyItemObj: JSONObject) : HomepageItem(historyItemObj) {
    @Transient var historyItemObj: JSONObject = historyItemObj
        private set
    var buttonText = Utils.getJsonStringValue(historyItemObj, "buttonText")
    var fullyWatched = Utils.getJsonBooleanValue(historyItemObj, "fullyWatched")
    var statusDatetime = Utils.getJsonLongValue(historyItemObj, "statusDatetime")
    /**
     * This initializer stores 0 straight into the field without calling the setter, so the hero
     * gets the real maximum only from the init block.
     */
    var videoDuration: Int = 0
        set(value) {
            field = value
            hero.progressMax = value
        }
    var watchedDuration:Int = 0
        set(value) {
            field = value
            hero.progress = value
        }

    init {
        // Assigned through the setters so the hero's progress is updated as well
        videoDuration = Utils.getJsonIntValue(historyItemObj, "videoDuration")
        watchedDuration = Utils.getJsonIntValue(historyItemObj, "watchedDuration")
    }

    private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(historyItemObj.toString()) }

    private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); historyItemObj = JSONObject(input.readObject() as String) }
}
