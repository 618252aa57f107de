/*
 * Wraps the remote account API for login, registration, captcha, profile, history, favorites,
 * sign-in and feedback, and keeps the auth token and a copy of the user profile in one private
 * SharedPreferences file. Every suspend method except reportWatchHistory runs its call inside
 * runCatching so callers get a Result, then rethrows CancellationException from onFailure so
 * coroutine cancellation propagates instead of turning into a failed Result. Login, registration
 * and profile fetches write the returned token or user into prefs as a side effect. getToken falls
 * back to DeviceStateVault when prefs hold no token, and saveToken and clearToken mirror each
 * token change into it.
 */
package com.jalsavo.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.api.DeviceStateVault
import com.jalsavo.app.data.model.ApiResponse
import com.jalsavo.app.data.model.LoginResult
import com.jalsavo.app.data.model.User
import com.jalsavo.app.utils.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

@Singleton
class UserRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context
) {
    /**
     * Opened on first access rather than at injection, so constructing the singleton does no disk
     * work.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
    }

    // ─── 账号登录 ────────────────────────────────────────────────────────────
    suspend fun accountLogin(username: String, password: String): Result<ApiResponse<LoginResult>> = runCatching {
        val response = api.accountLogin(mapOf("username" to username, "password" to password))
        // Any non-null token is stored here, even a blank one, whereas register skips blank
        // tokens; isLoggedIn still treats a stored blank token as logged out.
        response.data?.token?.let { saveToken(it) }
        response.data?.user?.let { cacheUser(it) }
        response
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun register(
        username: String,
        password: String,
        nickname: String,
        captchaTicket: String? = null,
    ): Result<ApiResponse<LoginResult>> = runCatching {
        val body = mutableMapOf(
            "username" to username,
            "password" to password,
            "nickname" to nickname,
        )
        // The captcha ticket is sent only when present and non-blank, so a null or whitespace
        // ticket leaves the key out of the request entirely.
        captchaTicket?.takeIf { it.isNotBlank() }?.let { body["captcha_ticket"] = it }
        val response = api.register(body)
        // A blank token is not saved, so the previously stored token, if any, stays in place.
        response.data?.token?.let { if (it.isNotBlank()) saveToken(it) }
        response.data?.user?.let { cacheUser(it) }
        response
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun fetchRegisterCaptcha() =
        runCatching {
            // Only an IOException triggers the retry; any other exception goes straight to
            // runCatching as a failure.
            try {
                api.captchaGen()
            } catch (e: IOException) {
                // Retry once after a short delay on network failure.
                delay(400)
                // A second IOException is not caught here, so it becomes the failed Result; at
                // most two calls are made.
                api.captchaGen()
            }
        }.onFailure { if (it is CancellationException) throw it }

    suspend fun validateRegisterCaptcha(id: String, trackJson: String) = runCatching {
        api.captchaValid(mapOf("id" to id, "track_json" to trackJson))
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun activateCodekey(code: String) = runCatching {
        api.activateCodekey(mapOf("code" to code))
    }.onFailure { if (it is CancellationException) throw it }

    // ─── 获取个人信息 ────────────────────────────────────────────────────────
    suspend fun getProfile(): Result<ApiResponse<User>> = runCatching {
        // The user is cached only when the response carries data, so an empty response leaves the
        // previous cache untouched.
        api.getProfile().also { response ->
            response.data?.let { cacheUser(it) }
        }
    }.onFailure { if (it is CancellationException) throw it }

    // ─── 历史记录 ────────────────────────────────────────────────────────────
    suspend fun updateHistory(body: Map<String, Any>): Result<ApiResponse<Any>> = runCatching {
        api.updateHistory(body)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getHistory(page: Int = 1, pageSize: Int = Constants.DEFAULT_PAGE_SIZE) = runCatching {
        api.getHistory(page, pageSize)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun deleteHistory(vodId: Int): Result<ApiResponse<Any>> = runCatching {
        api.deleteHistory(vodId)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun clearHistory(): Result<ApiResponse<Any>> = runCatching {
        api.clearHistory()
    }.onFailure { if (it is CancellationException) throw it }

    // 自动上报观看进度（需要登录才上报）
    suspend fun reportWatchHistory(
        vodId: Int,
        vodName: String,
        vodPic: String,
        sourceIdx: Int,
        epIdx: Int,
        progressMs: Long = 0L,
    ) {
        // Nothing is sent while logged out or for a non-positive vodId, and the method returns
        // Unit, so callers cannot tell a skipped report from a sent one.
        if (!isLoggedIn() || vodId <= 0) return
        try {
            // Episode is converted from a zero-based index to one-based, so epIdx 0 is reported as
            // episode 1.
            api.updateHistory(mapOf(
                "vod_id" to vodId,
                "vod_name" to vodName,
                "vod_pic" to vodPic,
                "episode" to epIdx + 1,
                "progress" to progressMs,
            ))
        } catch (_: Exception) {
            // 静默失败
        }
    }

    // ─── 收藏 ────────────────────────────────────────────────────────────────
    suspend fun getFavorites(page: Int = 1, pageSize: Int = Constants.DEFAULT_PAGE_SIZE) = runCatching {
        api.getFavorites(page, pageSize)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun addFavorite(vodId: Int, vodName: String = "", vodPic: String = ""): Result<ApiResponse<Any>> = runCatching {
        // vod_id is sent as a string here, while reportWatchHistory sends it as an Int.
        api.addFavorite(mapOf("vod_id" to vodId.toString(), "vod_name" to vodName, "vod_pic" to vodPic))
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun removeFavorite(vodId: Int): Result<ApiResponse<Any>> = runCatching {
        api.removeFavorite(vodId)
    }.onFailure { if (it is CancellationException) throw it }

    // ─── 签到 ────────────────────────────────────────────────────────────────
    suspend fun getSigninStatus() = runCatching {
        api.getSigninStatus()
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun signin() = runCatching {
        api.signin()
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getAvatars() = runCatching {
        api.getAvatars()
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun updateProfile(body: Map<String, String>): Result<ApiResponse<Any>> = runCatching {
        api.updateProfile(body)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun changePassword(oldPassword: String, newPassword: String): Result<ApiResponse<Any>> = runCatching {
        api.changePassword(mapOf("old_password" to oldPassword, "new_password" to newPassword))
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun submitFeedback(content: String, contact: String): Result<ApiResponse<Any>> = runCatching {
        val body = mutableMapOf(
            "content" to content,
            "app_version" to "2.1.0",
            "platform" to "android_app",
        )
        // Contact is added only when non-blank, so an empty or whitespace contact omits the key.
        if (contact.isNotBlank()) body["contact"] = contact
        api.submitFeedback(body)
    }.onFailure { if (it is CancellationException) throw it }

    // ─── Token 管理 ──────────────────────────────────────────────────────────
    private fun currentDeviceId(): String {
        // Returns an empty string rather than null when no device id is stored.
        return prefs.getString("device_id", null).orEmpty()
    }

    fun saveToken(token: String) {
        prefs.edit().putString("auth_token", token).apply()
        // The vault receives the same token together with the current device id, keeping it in
        // step with prefs.
        DeviceStateVault.save(context, currentDeviceId(), token)
    }

    fun getToken(): String? {
        // The prefs value wins whenever it exists, so the vault is consulted only when the key is
        // absent.
        prefs.getString("auth_token", null)?.let { return it }
        DeviceStateVault.restoreIntoPrefs(context)
        // Re-reads prefs after the restore call, so a token comes back only if that call wrote it
        // under auth_token; otherwise null is returned.
        return prefs.getString("auth_token", null)
    }

    fun clearToken() {
        prefs.edit().remove("auth_token").apply()
        DeviceStateVault.save(context, currentDeviceId(), null)
    }

    /**
     * May trigger the vault restore through getToken; a null or blank token both count as logged
     * out.
     */
    fun isLoggedIn(): Boolean = !getToken().isNullOrBlank()

    // ─── 本地缓存用户信息 ────────────────────────────────────────────────────
    private fun cacheUser(user: User) {
        // Uses apply, so in-memory prefs update at once while the disk write happens
        // asynchronously.
        prefs.edit()
            .putInt("user_id",          user.id)
            .putString("user_uid",      user.uid)
            .putString("user_username",  user.username)
            .putString("user_nickname",  user.nickname)
            .putString("user_avatar",    user.avatar)
            .putBoolean("is_vip",       user.isVip)
            .putInt("user_level",       user.level)
            .putString("user_vip_expire", user.vipExpire)
            .apply()
    }

    /**
     * Touches only nickname and avatar; the other cached fields keep their last values from
     * cacheUser.
     */
    fun updateCachedProfile(nickname: String, avatar: String) {
        prefs.edit().putString("user_nickname", nickname).putString("user_avatar", avatar).apply()
    }

    fun updateCachedAvatar(avatar: String) {
        prefs.edit().putString("user_avatar", avatar).apply()
    }

    fun getCachedUser(): User? {
        // The -1 default marks a missing user; after logout removes user_id, getInt returns -1 and
        // the method returns null.
        val id = prefs.getInt("user_id", -1)
        // Any id of zero or below is treated as no cached user, not only the -1 default.
        if (id <= 0) return null
        return User(
            id         = id,
            uid        = prefs.getString("user_uid", "") ?: "",
            username   = prefs.getString("user_username", "") ?: "",
            nickname   = prefs.getString("user_nickname", "") ?: "",
            avatar     = prefs.getString("user_avatar", null),
            isVip      = prefs.getBoolean("is_vip", false),
            level      = prefs.getInt("user_level", 0),
            vipExpire  = prefs.getString("user_vip_expire", null),
        )
    }

    fun logout() {
        // The token is cleared first, in prefs and in the vault, before the profile keys are
        // removed.
        clearToken()
        prefs.edit()
            .remove("user_id")
            .remove("user_uid")
            .remove("user_username")
            .remove("user_nickname")
            .remove("user_avatar")
            .remove("is_vip")
            .remove("user_level")
            .remove("user_vip_expire")
            .apply()
    }
}
