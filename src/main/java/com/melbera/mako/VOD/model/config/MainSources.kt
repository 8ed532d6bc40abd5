/*
 * Holds every configured endpoint string and the page set as one immutable value; each field
 * defaults to an empty string or an empty Pages, so MainSources() builds a blank instance.
 */
package com.melbera.mako.VOD.model.config

import com.melbera.mako.VOD.model.Pages

/**
 * As a data class, its equality and copy() cover all twenty-one properties, including the nested
 * pages value.
 */
data class MainSources(
    val baseUrl: String = "",
    val ksCoreConfig: String = "",
    val pages: Pages = Pages(),
    val settingsUrl: String = "",
    val getHistory: String = "",
    val addHistory: String = "",
    val gdt:String = "",
    val entitlements:String = "",
    val routing:String = "",
    val sendLog: String = "",
    val reportAppUsage: String = "",
    val setPushTags: String = "",
    val live: String = "",
    val isAbroad: String = "",
    val userGroup: String = "",
    val eventSchemas: String = "",
    val ipService: String="",
    val eventSchemasFallback: String="",
    val initSessionFallback: String="",
    val errorEventEndpoint: String="",
    val externalEvents: String=""
)
