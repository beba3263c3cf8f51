/*
 * Payload types read by the home, detail and login code: the category list, paged lists, a drama's
 * detail with its lines (seasons) and episodes, a watch-history record and the OAuth login result.
 */
package com.bratalio.app.data

import com.google.gson.annotations.SerializedName

data class Category(val id: Long = 0, val name: String = "")

data class ListData<T>(val list: List<T>? = null)

data class Episode(val name: String = "", val url: String = "")

data class Season(val name: String = "", val episodes: List<Episode> = emptyList())

data class DramaDetail(
    val id: Long = 0,
    val title: String = "",
    val synopsis: String? = null,
    val director: String? = null,
    val actors: String? = null,
    val cast: String = "",
    val genre: String = "",
    val seasons: List<Season> = emptyList(),
)

data class HistoryRecord(
    val id: Long = 0,
    @SerializedName("line_name") val lineName: String? = null,
    @SerializedName("episode_name") val episodeName: String? = null,
)

data class LoginData(
    val token: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
)
