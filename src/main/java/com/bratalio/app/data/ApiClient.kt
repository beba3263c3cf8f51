/*
 * Provides one shared Retrofit service. The base URL comes from StringDecoder when the object is
 * initialized. Every request passes through ClientInterceptor on a single OkHttpClient, and Gson
 * converts the bodies.
 */
package com.bratalio.app.data

import codec.StringDecoder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    val BASE_URL: String = StringDecoder.decode("EjkVHkpJZB4ANQxAQwsyRBRjAg0W")

    private val client = OkHttpClient.Builder()
        .addInterceptor(ClientInterceptor())
        .build()

    /**
     * Built on first access, after BASE_URL and client are already set; Retrofit's baseUrl throws
     * at this point if the URL cannot be parsed.
     */
    val api: AppApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AppApi::class.java)
    }
}
