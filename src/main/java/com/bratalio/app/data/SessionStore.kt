/*
 * Keeps the login session in one private SharedPreferences file and copies its token into
 * TokenCache on every load, save and clear, so the cached token follows the stored one.
 * loadSession reads the four keys into a Session, and any missing key becomes null. isLoggedIn
 * goes through loadSession, so calling it also refreshes TokenCache.
 */
package com.bratalio.app.data

import android.content.Context
import android.content.SharedPreferences
import codec.StringDecoder

object SessionStore {
    /**
     * Preferences file name, decoded when the object is first initialised; every method here reads
     * and writes this one file.
     */
    private val PREF = StringDecoder.decode("CSgSHVAcJQ==")
    private const val KEY_TOKEN = "cms_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_AVATAR = "avatar"

    /**
     * A Session with every field null, which equals what loadSession returns when nothing has been
     * saved.
     */
    val empty: Session = Session(
        token = null,
        userId = null,
        nickname = null,
        avatar = null
    )

    data class Session(
        val token: String?,
        val userId: String?,
        val nickname: String?,
        val avatar: String?
    )

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
    }

    fun loadSession(context: Context): Session {
        val s = Session(
            token = getPrefs(context).getString(KEY_TOKEN, null),
            userId = getPrefs(context).getString(KEY_USER_ID, null),
            nickname = getPrefs(context).getString(KEY_NICKNAME, null),
            avatar = getPrefs(context).getString(KEY_AVATAR, null)
        )
        TokenCache.setToken(s.token)
        return s
    }

    fun saveSession(
        context: Context,
        token: String,
        userId: String?,
        nickname: String?,
        avatar: String?
    ) {
        // apply writes to disk in the background but updates the in-memory map at once, so a
        // loadSession straight afterwards already sees these values.
        getPrefs(context)
            .edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_AVATAR, avatar)
            .apply()
        TokenCache.setToken(token)
    }

    fun clearSession(context: Context) {
        // clear removes every key in this file, not only the four session keys.
        getPrefs(context)
            .edit()
            .clear()
            .apply()
        TokenCache.setToken(null)
    }

    fun isLoggedIn(context: Context): Boolean {
        val session = loadSession(context)
        // A stored blank token such as " " still counts as logged out.
        return !session.token.isNullOrBlank()
    }
}
