/*
 * The session token in memory, kept in step by SessionStore and sent by ClientInterceptor on every
 * API call.
 */
package com.bratalio.app.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

object TokenCache {
    @Volatile private var token: String? = null

    fun setToken(value: String?) { token = value }

    fun getToken(): String? = token
}

class ClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = TokenCache.getToken()
        val request = if (token.isNullOrBlank()) chain.request()
        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        return chain.proceed(request)
    }
}

/** A relative episode URL is resolved against the API base URL; an absolute one is kept. */
fun resolvePlayUrl(url: String): String? =
    ApiClient.BASE_URL.toHttpUrlOrNull()?.resolve(url)?.toString()
