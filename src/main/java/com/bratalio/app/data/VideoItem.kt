/*
 * Holds one video entry as read by Gson, with type_name mapped to typeName; validScore turns blank
 * or zero scores into null, so "0.0" gives null while "8.5" is kept.
 */
package com.bratalio.app.data

import com.google.gson.annotations.SerializedName

data class VideoItem(
    val id: Long = 0,
    val name: String = "",
    val pic: String? = null,
    val remarks: String? = null,
    val score: String? = null,
    val tid: Long = 0,
    @SerializedName("type_name")
    val typeName: String? = null,
    val hits: Long = 0,
    val updatetime: String? = null,
) {
    // 评分为空白或为 0 时视为无评分
    val validScore get() = score?.takeIf { it.isNotBlank() && it.toDoubleOrNull() != 0.0 }
}
