/*
 * Response envelope holding a code, an optional message and optional UpdateData, defaulting to 0
 * and null.
 */
package com.bratalio.app.data

import com.google.gson.annotations.SerializedName

data class UpdateResp(
    val code: Int = 0,
    val message: String? = null,
    @SerializedName("data") val dataPayload: UpdateData? = null
)
