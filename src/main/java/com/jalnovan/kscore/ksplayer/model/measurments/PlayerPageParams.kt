package com.jalnovan.kscore.ksplayer.model.measurments

import java.io.Serializable

/**
 * Where the player was opened from, kept with the play item for its reports.
 */
data class PlayerPageParams(
    val section: String = "",
    val programName: String = "",
    val itemName: Int = 0,
    val subCategory: Int = 0,
    val contentType: String = "",
    val referral: String = "",
    val component: String = "",
    val playerLocation: String = ""
) : Serializable
