/*
 * Update-check payload. Every field has a default, so an instance can be built with absent fields
 * left false or null.
 */
package com.bratalio.app.data

data class UpdateData(
    val has_update: Boolean = false,
    val is_force_update: Boolean = false,
    val latest_version_name: String? = null,
    val download_url: String? = null,
    val update_content: String? = null,
    val update_lines: List<String>? = null,
    val published_at: String? = null
)
