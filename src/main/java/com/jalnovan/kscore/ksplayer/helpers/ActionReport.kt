package com.jalnovan.kscore.ksplayer.helpers

/**
 * The action of a play or ads report; [value] is the text sent in the report.
 */
enum class ActionReport(val value: String) {
    none("none"),
    pause("pause"),
    resume("resume"),
    complete("complete"),
    fallback("fallback"),
    change_speed("change_speed"),
    change_display("change_display"),
    mute("mute"),
    unmute("unmute"),
    live_rt("live_rt"),
    startover("startover"),
    adStart("ad_start"),
    adSkip("ad_skip"),
    ContinueWatch("continue_watch"),
    SkipForward("skip_forward"),
    SkipBackward("skip_backward")
}
