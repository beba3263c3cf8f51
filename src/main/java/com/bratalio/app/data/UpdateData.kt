/*
 * Update-check payload. Every field has a default, so an instance can be built with absent fields
 * left false or null.
 */
package com.bratalio.app.data

import com.google.gson.annotations.SerializedName

data class UpdateData(
    @SerializedName("has_update") val isUpdateAvailable: Boolean = false,
    @SerializedName("is_force_update") val isForceUpdateRequired: Boolean = false,
    @SerializedName("latest_version_name") val versionName: String? = null,
    @SerializedName("download_url") val downloadLink: String? = null,
    @SerializedName("update_content") val changeLog: String? = null,
    @SerializedName("update_lines") val changeLines: List<String>? = null,
    @SerializedName("published_at") val publishedAt: String? = null
)
