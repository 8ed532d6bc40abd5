package com.melbera.mako.VOD.utils

import androidx.annotation.IntDef

/**
 * The values an app message listener may receive (see MessageType).
 */
@IntDef(MessageType.ESCAPE_ROOM_PASSWORD)
@Retention(AnnotationRetention.SOURCE)
annotation class MessageTypes

object MessageType {
    /**
     * The hidden environment switch was opened with its password.
     */
    const val ESCAPE_ROOM_PASSWORD = 1
}
