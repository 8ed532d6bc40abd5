/*
 * Stateless helpers: epoch milliseconds to a day.month.year string, a duration to
 * hours:minutes:seconds with a zero hour field dropped, and a tablet check that combines the app's
 * platform setting with screen size.
 */
package com.jalnovan.twelvePlusCore.managers

import android.content.Context

import com.jalnovan.twelvePlusCore.Core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object CoreUtils {
    fun utcToDateString(timeUTC: Long): String {
        val date = Date(timeUTC)
        // Locale.ROOT keeps the digits fixed; SimpleDateFormat renders the date in the default
        // time zone.
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
        return format.format(date)
    }

    fun msToTimeString(millis: Long): String {
        // Minutes and seconds subtract the whole larger unit, e.g. 3,725,000 ms gives 1 h, 62 − 60
        // = 2 min, 3725 − 3720 = 5 s, so 01:02:05.
        val time = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS
                .toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES
                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        )
        // Drops only a leading zero hours field: 65,000 ms formats as 00:01:05 and returns 01:05.
        return if (time.startsWith("00:")) {
            time.replaceFirst("00:", "")
        } else {
            time
        }
    }

    /**
     * Both the platform being "tablet" and a smallest screen width of at least 600dp are required.
     */
    fun isTablet(context: Context) =
        Core.appData.platform == "tablet" && context.resources.configuration.smallestScreenWidthDp >= 600
}
