/*
 * Generic response envelope; a missing code reads as -1 and missing data as null.
 */
package com.bratalio.app.data

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("code") val statusCode: Int = -1,
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data") val payload: T? = null,
)
