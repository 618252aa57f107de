/*
 * Flat display model of one video. The search mapping fills absent text fields with empty strings
 * and a missing typeId with 0.
 */
package com.jalsavo.app.ui.viewmodel

data class VideoItem(
    val vodId: Int,
    val name: String,
    val pic: String,
    val remarks: String,
    val year: String,
    val type: String,
    val typeId: Int = 0,
    val area: String,
    val score: String,
    val vodClass: String = "",
    val blurb: String = "",
    val actor: String = ""
)
