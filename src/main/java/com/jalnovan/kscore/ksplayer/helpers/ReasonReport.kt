package com.jalnovan.kscore.ksplayer.helpers

/**
 * The reason of a play or ads report; [value] is the text sent in the report.
 */
enum class ReasonReport(val value: String) {
    none("none"),
    user("user"),
    back("back"),
    swipe("swipe"),
    appBackground("app_background"),
    userIdle("user_idle"),
    preroll("preroll"),
    midroll("midroll"),
    dvr("dvr"),
    dvrBack("dvr_back"),
    autoNextEpisode("auto_next_episode"),
    cast("cast"),
    share("share"),
    credits("credits"),
    scroll("scroll"),
    moreEpisode("more_episode"),
    nextEpisode("next_episode"),
    endManualNextEpisode("end_manual_next_episode"),
    epg("epg")
}
