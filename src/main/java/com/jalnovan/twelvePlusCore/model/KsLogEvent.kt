/*
 * Formats an event as one tab-separated line: the millisecond time shown in the Asia/Jerusalem
 * zone, then the Bundle's values.
 */
package com.jalnovan.twelvePlusCore.model

import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class KsLogEvent(private val time:Long,private val data:Bundle) {

    fun getLog():String{
        return getTimeString() + "\t" + getDataString()
    }

    private fun getTimeString():String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Asia/Jerusalem")
        return sdf.format(time)
    }

    private fun getDataString():String {
        var ret = ""
        data.keySet().forEach {
            // Only the values are written, each followed by a tab, so a non-empty bundle leaves a
            // trailing tab.
            ret += "${data[it]}\t"
        }
        return ret
    }
}
