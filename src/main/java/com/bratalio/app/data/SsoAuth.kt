/*
 * Gets a login from the app named by SHUILING_PACKAGE in one of two ways: from Intent extras
 * returned by the grant action, or by querying that app's ContentProvider. It caches the result as
 * an SsoUser in the separate sso_prefs file. parseGrantIntent and queryUser both return null when
 * the token is missing or blank. fetchUser then either overwrites the cache with the queried user
 * or wipes it. readSession and getStoredToken only read that cache and never query the other app.
 * This store is separate from SessionStore, so the two can hold different tokens.
 */
package com.bratalio.app.data

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import codec.StringDecoder

/**
 * SSO 单点登录工具。
 * 向水灵请求授予登录，通过 ContentProvider 或 Intent extras 读取用户信息，并缓存于本地。
 */
object SsoAuth {
    /** 水灵包名（授予方） */
    private val SHUILING_PACKAGE = StringDecoder.decode("GSIMQFUcJFoTIwYeXAdlRg06Tx1V")

    /** 水灵 ContentProvider 的 token 地址 */
    private val AUTH_URI = "content://" + StringDecoder.decode("GSIMQFUcJFoTIwYeXAdlRg06Tx1VXSpEDiU=") + "/token"

    /** 本地缓存 SharedPreferences 名称 */
    private const val PREFS = "sso_prefs"

    /** 水灵包名 */
    val targetPackage: String get() = SHUILING_PACKAGE

    /**
     * 构建发往水灵的授予登录 Intent。
     */
    fun buildGrantIntent(androidContext: Context): Intent =
        Intent("com.lookingpet.www.sl.action.SSO_GRANT").setPackage(SHUILING_PACKAGE)

    /**
     * 从 Intent extras 解析 SSO 用户数据。
     * @return SsoUser 如果 result 包含有效 token，否则 null
     */
    fun parseGrantIntent(intent: Intent?): SsoUser? {
        if (intent == null) return null
        // A missing or blank token rejects the whole intent. Other missing extras fall back to 0,
        // "" or level 1.
        val token = intent.getStringExtra("token")
        if (token.isNullOrBlank()) return null
        return SsoUser(
            token = token,
            userId = intent.getIntExtra("user_id", 0),
            username = intent.getStringExtra("username") ?: "",
            nickname = intent.getStringExtra("nickname") ?: "",
            avatar = intent.getStringExtra("avatar") ?: "",
            level = intent.getIntExtra("level", 1)
        )
    }

    /** 保存用户数据到本地缓存（SharedPreferences）。 */
    fun saveUser(context: Context, user: SsoUser) {
        // Uses the same keys and types as readSession and fetchUser, so renaming a key here means
        // renaming it in all three places.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("token", user.token)
            .putInt("user_id", user.userId)
            .putString("username", user.username)
            .putString("nickname", user.nickname)
            .putString("avatar", user.avatar)
            .putInt("level", user.level)
            .apply()
    }

    /**
     * 读取已保存的 SSO 用户数据。
     * @return SsoUser 如果已保存，否则 null
     */
    fun readSession(context: Context): SsoUser? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing token means nothing was saved. Other fields still use defaults, so a cache
        // holding only a token reads back as userId 0, empty names and level 1.
        val token = prefs.getString("token", null) ?: return null
        if (token.isBlank()) return null
        return SsoUser(
            token = token,
            userId = prefs.getInt("user_id", 0),
            username = prefs.getString("username", "") ?: "",
            nickname = prefs.getString("nickname", "") ?: "",
            avatar = prefs.getString("avatar", "") ?: "",
            level = prefs.getInt("level", 1)
        )
    }

    /** 通过水灵的 ContentProvider 查询用户信息，查询失败或无有效 token 时返回 null。 */
    private fun queryUser(resolver: ContentResolver): SsoUser? {
        return try {
            val cursor = resolver.query(Uri.parse(AUTH_URI), null, null, null, null)
            // With a null cursor, use never runs and the method returns null. use is inline, so
            // the return null inside it returns from queryUser itself.
            cursor?.use { c ->
                if (!c.moveToFirst()) return null
                // getColumnIndexOrThrow throws when a column is absent, and the catch below turns
                // that into null; orEmpty covers a null cell.
                val token = c.getString(c.getColumnIndexOrThrow("token")).orEmpty()
                if (token.isBlank()) return null
                SsoUser(
                    token = token,
                    userId = c.getInt(c.getColumnIndexOrThrow("user_id")),
                    username = c.getString(c.getColumnIndexOrThrow("username")).orEmpty(),
                    nickname = c.getString(c.getColumnIndexOrThrow("nickname")).orEmpty(),
                    avatar = c.getString(c.getColumnIndexOrThrow("avatar")).orEmpty(),
                    level = c.getInt(c.getColumnIndexOrThrow("level"))
                )
            }
        } catch (e: Exception) {
            // Any exception raised by the query or by reading the cursor yields null, the same
            // result as "no user".
            null
        }
    }

    /** 查询水灵的用户信息并同步到本地缓存；查询不到时清空缓存。 */
    fun fetchUser(context: Context): SsoUser? {
        val resolver = context.contentResolver
        val user = queryUser(resolver)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (user == null) {
            // A failed or empty query counts as signed out: the cache is wiped, so readSession
            // returns null afterwards.
            prefs.edit().clear().apply()
        } else {
            prefs.edit()
                .putString("token", user.token)
                .putInt("user_id", user.userId)
                .putString("username", user.username)
                .putString("nickname", user.nickname)
                .putString("avatar", user.avatar)
                .putInt("level", user.level)
                .apply()
        }
        // Returns the value just written; because apply is used, the disk write may still be
        // pending.
        return user
    }

    /** 读取缓存的 token（不查询水灵）。 */
    fun getStoredToken(context: Context): String? {
        return readSession(context)?.token
    }
}
