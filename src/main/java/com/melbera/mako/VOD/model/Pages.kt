/*
 * Holds three page strings, each defaulting to empty.
 */
package com.melbera.mako.VOD.model

class Pages  constructor(
    val hp: String = "",
    val search: String = "",
    val indexMenu: String = ""

)
