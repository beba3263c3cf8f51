package com.bratalio.app.data

/** SSO 登录用户信息。 */
data class SsoUser(
    val token: String,
    val userId: Int,
    val username: String,
    val nickname: String,
    val avatar: String,
    val level: Int
) {
    /** 显示用户名：优先 nickname，为空时回退 username。 */
    val displayName: String get() = nickname.ifBlank { username }
}
