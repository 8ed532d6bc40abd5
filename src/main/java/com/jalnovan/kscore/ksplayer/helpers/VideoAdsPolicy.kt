/*
 * Which ad breaks play: none, all, only prerolls or only midrolls.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class VideoAdsPolicy {
    NO_ADS, ALL_ADS, JUST_PREROLLS, JUST_MIDROLLS
}
