/*
 * The Retrofit service behind ApiClient.api: every call the screens, the login and the update check
 * make, each answered in the ApiResponse (or UpdateResp) envelope.
 */
package com.bratalio.app.data

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method is a Retrofit suspend call. A non-2xx reply throws HttpException, while a 2xx reply
 * is parsed into the envelope, which can still carry an error status.
 */
interface AppApi {
    @GET("categories")
    suspend fun categories(): ApiResponse<ListData<Category>>

    /**
     * Retrofit leaves out a null query parameter, so a null tid sends the request with no tid at
     * all.
     */
    @GET("hot")
    suspend fun hotList(@Query("tid") tid: Long?, @Query("page") page: Int, @Query("page_size") pageSize: Int): ApiResponse<ListData<VideoItem>>

    @GET("latest")
    suspend fun latestList(@Query("tid") tid: Long?, @Query("page") page: Int, @Query("page_size") pageSize: Int): ApiResponse<ListData<VideoItem>>

    @GET("detail")
    suspend fun detail(@Query("id") id: Long): ApiResponse<DramaDetail>

    @GET("history")
    suspend fun historyList(@Query("page") page: Int, @Query("page_size") pageSize: Int): ApiResponse<ListData<HistoryRecord>>

    @FormUrlEncoded
    @POST("history")
    suspend fun saveHistory(@Field("id") id: Long, @Field("line_name") lineName: String, @Field("episode_name") episodeName: String): ApiResponse<Any>

    @FormUrlEncoded
    @POST("oauth/login")
    suspend fun oauthLogin(@Field("code") code: String): ApiResponse<LoginData>

    @GET("update")
    suspend fun checkUpdate(@Query("version_name") versionName: String): UpdateResp
}
