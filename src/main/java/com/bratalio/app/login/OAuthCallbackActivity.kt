/*
 * Handles the OAuth redirect: it reads the authorization code from the launching intent's URI,
 * exchanges it through ApiClient for a session token, and saves the token and profile with
 * SessionStore. onCreate checks the code and only then calls handle, which runs the network call
 * in a coroutine on the main dispatcher. Profile fields are filled in order: first the server
 * response, then the redirect URI's query parameters, then the token's payload. Every path shows a
 * toast and then finishes the activity.
 */
package com.bratalio.app.login

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import com.bratalio.app.data.ApiClient
import com.bratalio.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class OAuthCallbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = intent?.data
        val code = uri?.getQueryParameter("code")
        // A missing URI or a blank code shows an error toast and finishes the activity before
        // handle is ever called.
        if (uri == null || code.isNullOrBlank()) {
            Toast.makeText(this, "登录失败：未获取到授权码", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        handle(code, uri)
    }

    private fun handle(code: String, uri: Uri) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val resp = ApiClient.api.oauthLogin(code)
                val newToken = resp.payload?.token
                // Success needs status 0, a non-null payload and a non-blank token. Anything else
                // falls through to the error toast, which shows the server message.
                if (resp.statusCode == 0 && resp.payload != null && !newToken.isNullOrBlank()) {
                    val linkAvatar = uri.getQueryParameter("avatar")?.takeIf { it.isNotBlank() }
                    val linkNickname = uri.getQueryParameter("nickname")?.takeIf { it.isNotBlank() }

                    // Elvis replaces only null, so a server nickname of "" is kept here, but it is
                    // still blank, so the token fallback below can replace it.
                    var finalNickname = resp.payload.nickname ?: linkNickname
                    var finalUserId = resp.payload.userId
                    var finalAvatar = resp.payload.avatar ?: linkAvatar

                    // Fill in missing profile fields from the token's payload section (header.payload.signature, base64url)
                    if (finalNickname.isNullOrBlank() || finalUserId.isNullOrBlank()) {
                        try {
                            // The segment between the first and second dots is decoded as URL-safe
                            // Base64 into UTF-8 JSON. Any decode or parse exception is swallowed
                            // and leaves the fields as they were.
                            val jsonStr = String(
                                Base64.decode(
                                    newToken.substringAfter('.').substringBefore('.'),
                                    Base64.URL_SAFE
                                ), Charsets.UTF_8
                            )
                            val json = JSONObject(jsonStr)
                            if (finalNickname.isNullOrBlank()) {
                                // optString returns "" for an absent key, and takeIf turns that
                                // into null, so finalNickname stays null rather than becoming
                                // empty.
                                finalNickname = json.optString("username").takeIf { it.isNotEmpty() }
                            }
                            if (finalUserId.isNullOrBlank()) {
                                // The default -1 and the > 0 test mean that a missing, zero or
                                // negative app_id leaves finalUserId unchanged.
                                val appId = json.optLong("app_id", -1)
                                if (appId > 0) finalUserId = appId.toString()
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // The avatar comes only from the response or the URI, never from the token.
                    // The user id and nickname may still be null here.
                    SessionStore.saveSession(
                        this@OAuthCallbackActivity,
                        newToken,
                        finalUserId,
                        finalNickname,
                        finalAvatar
                    )
                    Toast.makeText(this@OAuthCallbackActivity, "登录成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        this@OAuthCallbackActivity,
                        "登录失败：${resp.message ?: "未知错误"}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@OAuthCallbackActivity,
                    "登录失败：${e.message ?: "网络错误"}",
                    Toast.LENGTH_LONG
                ).show()
            }
            // This runs after either toast, whether the login succeeded, failed or threw.
            finish()
        }
    }
}
