/*
 * Stand-in for the SSO grantor app (another program): its ContentProvider answers /token with the
 * user it was given, and grantResult() is the Intent its grant activity hands back. Registered under
 * Robolectric at the authority that codec.StringDecoder's settings file names.
 */
package ssostub

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class SsoStubProvider : ContentProvider() {
    data class User(val token: String, val userId: Int, val username: String, val nickname: String, val avatar: String, val level: Int)

    companion object {
        /** The user signed in to the grantor app, or null when nobody is. */
        @Volatile var user: User? = null

        fun grantResult(): Intent = Intent().apply {
            user?.let {
                putExtra("token", it.token); putExtra("user_id", it.userId); putExtra("username", it.username)
                putExtra("nickname", it.nickname); putExtra("avatar", it.avatar); putExtra("level", it.level)
            }
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? {
        if (uri.lastPathSegment != "token") return null
        val cursor = MatrixCursor(arrayOf("token", "user_id", "username", "nickname", "avatar", "level"))
        user?.let { cursor.addRow(arrayOf<Any>(it.token, it.userId, it.username, it.nickname, it.avatar, it.level)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}
