/*
 * Generic response envelope; a missing code reads as -1 and missing data as null.
 */
package com.bratalio.app.data

data class ApiResponse<T>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null,
)
