/*
 * Stream time frame; DEFAULT is its only value.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class StreamTimeFrame {
    DEFAULT
}
