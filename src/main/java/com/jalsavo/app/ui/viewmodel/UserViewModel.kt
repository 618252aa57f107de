/*
 * Holds the account screen's state as LiveData, filled from UserRepository and
 * LocalHistoryManager. refresh is the main entry point: it shows local history at once, and if the
 * user is logged in it shows the cached user, then starts three independent coroutines for
 * profile, sign-in status and merged history. User actions (sign-in, profile and avatar updates,
 * code activation) report their outcome through the single toast field, which the UI clears with
 * consumeToast, and reload the profile when they succeed. A session-expired event clears the user
 * state, and an optional polling job reloads the profile while the user is logged in.
 */
package com.jalsavo.app.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.api.AuthStateBus
import com.jalsavo.app.data.model.SigninStatus
import com.jalsavo.app.data.model.User
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class UserViewModel @Inject constructor(
    private val userRepository: UserRepository,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private val _userInfo = MutableLiveData<User?>()
    val userInfo: LiveData<User?> = _userInfo

    private val _signinStatus = MutableLiveData<SigninStatus?>()
    val signinStatus: LiveData<SigninStatus?> = _signinStatus

    private val _signingIn = MutableLiveData(false)
    val signingIn: LiveData<Boolean> = _signingIn

    private val _toast = MutableLiveData<String?>()
    val toast: LiveData<String?> = _toast

    private val _refreshing = MutableLiveData(false)
    val refreshing: LiveData<Boolean> = _refreshing

    private val _history = MutableLiveData<List<com.jalsavo.app.data.model.History>>(emptyList())
    val history: LiveData<List<com.jalsavo.app.data.model.History>> = _history

    private val _avatars = MutableLiveData<List<com.jalsavo.app.data.model.Avatar>>(emptyList())
    val avatars: LiveData<List<com.jalsavo.app.data.model.Avatar>> = _avatars

    /**
     * Kept so startAutoRefresh can tell whether a loop is already running and stopAutoRefresh can
     * cancel it.
     */
    private var autoRefreshJob: Job? = null

    init {
        // Listen for session-expired events and clear stale UI state
        viewModelScope.launch {
            // This collector lives as long as viewModelScope; it clears user, status and the
            // refreshing flag, but leaves history and avatars as they are.
            AuthStateBus.expired.collect {
                _userInfo.value = null
                _signinStatus.value = null
                _refreshing.value = false
            }
        }
    }

    fun refresh() {
        // Always load local history (works without login)
        val localItems = LocalHistoryManager.getRecent(appContext, 6)
        // Set before the login check so logged-out users still see up to 6 local entries; when
        // logged in, loadHistory later replaces this list with the merged one.
        _history.value = localItems

        if (!userRepository.isLoggedIn()) {
            _userInfo.value = null
            _signinStatus.value = null
            _refreshing.value = false
            return
        }
        // Show the locally cached user first
        userRepository.getCachedUser()?.let { cached ->
            _userInfo.value = cached
        }
        // Then fetch fresh user info
        loadUserInfo()
        // These three loads run concurrently with no ordering between them; each writes only its
        // own LiveData.
        loadSigninStatus()
        loadHistory()
    }

    fun loadUserInfo() {
        _refreshing.value = true
        viewModelScope.launch {
            try {
                val result = userRepository.getProfile()
                // A failed Result is ignored, and response codes other than 200 and 401 leave the
                // current user unchanged.
                result.onSuccess { resp ->
                    if (resp.code == 200) {
                        _userInfo.value = resp.data
                    } else if (resp.code == 401) {
                        // Unauthorized: log out locally and clear the user
                        userRepository.logout()
                        _userInfo.value = null
                    }
                }
            } catch (_: Exception) {
                // Errors keep the current user as is
            } finally {
                // Cleared in finally so the flag resets whether the call succeeds, fails or
                // throws.
                _refreshing.value = false
            }
        }
    }

    private fun loadSigninStatus() {
        viewModelScope.launch {
            try {
                val result = userRepository.getSigninStatus()
                val resp = result.getOrNull()
                // Any failure, null response or non-200 code clears the status, which signin()
                // then treats as not signed today.
                if (resp != null && resp.code == 200) {
                    _signinStatus.value = resp.data
                } else {
                    _signinStatus.value = null
                }
            } catch (_: Exception) {
                _signinStatus.value = null
            }
        }
    }

    private fun loadHistory() {
        viewModelScope.launch {
            try {
                val result = userRepository.getHistory(1, 6)
                val resp = result.getOrNull()
                // A failed call or missing data gives an empty remote list, so the merge below
                // falls back to local entries only.
                val remoteList = resp?.data?.list ?: emptyList()
                // Merge remote + local, dedup by vodId keeping first occurrence
                val localList = LocalHistoryManager.getAll(appContext)
                // Remote entries are added first, so they win on duplicate vodIds. Example: remote
                // ids [5, 7] and local ids [7, 9, 11] merge to [5, 7 (remote), 9, 11].
                val seen = mutableSetOf<Int>()
                val merged = mutableListOf<com.jalsavo.app.data.model.History>()
                for (item in remoteList) {
                    if (seen.add(item.vodId)) merged.add(item)
                }
                for (item in localList) {
                    if (seen.add(item.vodId)) merged.add(item)
                }
                // Caps the merged list at the same 6 entries that the logged-out path shows.
                _history.value = merged.take(6)
            } catch (e: Exception) {
                // On error, fall back to local history only
                Log.e("UserViewModel", "loadHistory error", e)
                _history.value = LocalHistoryManager.getRecent(appContext, 6)
            }
        }
    }

    fun signin() {
        // Ignores repeated taps while a sign-in request is still pending.
        if (_signingIn.value == true) return
        if (!userRepository.isLoggedIn()) {
            _toast.value = "请先登录"
            return
        }
        val status = _signinStatus.value
        // Uses the last loaded status; if the status is null (not loaded yet or failed), a request
        // is still attempted.
        if (status?.signedToday == true) {
            _toast.value = "今天已经签到过了"
            return
        }

        _signingIn.value = true
        viewModelScope.launch {
            try {
                val result = userRepository.signin()
                val resp = result.getOrNull()
                if (resp != null && resp.code == 200 && resp.data != null) {
                    val data = resp.data
                    // A non-blank server message is preferred; otherwise the toast is built from
                    // the points awarded.
                    _toast.value = data.message.ifBlank { "签到成功, +${data.points}积分" }
                } else {
                    _toast.value = resp?.message?.takeIf { it.isNotBlank() } ?: "签到失败, 请稍后再试"
                }
            } catch (e: Exception) {
                _toast.value = "网络异常, 请稍后再试"
            } finally {
                _signingIn.value = false
                // Runs on every outcome, so signedToday and the profile (for example points) are
                // re-read from the server.
                loadSigninStatus()
                loadUserInfo()
            }
        }
    }

    /**
     * History, avatars and the refreshing flag are not reset here.
     */
    fun logout() {
        userRepository.logout()
        _userInfo.value = null
        _signinStatus.value = null
        _toast.value = "已退出登录"
    }

    /**
     * The UI calls this after showing a message, so the same message is not shown again when it
     * observes toast again.
     */
    fun consumeToast() {
        _toast.value = null
    }

    fun isLoggedIn(): Boolean = userRepository.isLoggedIn()

    fun loadAvatars() {
        viewModelScope.launch {
            try {
                val result = userRepository.getAvatars()
                result.onSuccess { resp ->
                    if (resp.code == 200) {
                        _avatars.value = resp.data ?: emptyList()
                    }
                }
            } catch (_: Exception) {
                // silently ignore
            }
        }
    }

    fun updateAvatar(avatar: String) {
        if (!userRepository.isLoggedIn()) {
            _toast.value = "请先登录"
            return
        }
        viewModelScope.launch {
            try {
                val result = userRepository.updateProfile(mutableMapOf("avatar" to avatar))
                val response = result.getOrNull()
                if (response != null && response.code == 200) {
                    // On success, the repository's cached avatar is updated first, then the
                    // profile is reloaded from the server.
                    userRepository.updateCachedAvatar(avatar)
                    _toast.value = "资料已更新"
                    loadUserInfo()
                } else {
                    _toast.value = response?.message?.takeIf { it.isNotBlank() } ?: "更新失败"
                }
            } catch (e: Exception) {
                _toast.value = "网络异常, 请稍后再试"
            }
        }
    }

    fun updateProfile(nickname: String, avatar: String) {
        if (!userRepository.isLoggedIn()) {
            _toast.value = "请先登录"
            return
        }
        viewModelScope.launch {
            try {
                val result = userRepository.updateProfile(mutableMapOf("nickname" to nickname, "avatar" to avatar))
                val response = result.getOrNull()
                if (response != null && response.code == 200) {
                    // Both nickname and avatar are always sent, even when only one of them
                    // changed.
                    userRepository.updateCachedProfile(nickname, avatar)
                    _toast.value = "资料已更新"
                    loadUserInfo()
                } else {
                    _toast.value = response?.message?.takeIf { it.isNotBlank() } ?: "更新失败"
                }
            } catch (e: Exception) {
                _toast.value = "网络异常, 请稍后再试"
            }
        }
    }

    fun startAutoRefresh(intervalMs: Long = 30000L) {
        // Makes repeated calls no-ops while the loop runs; a cancelled or finished job lets a new
        // loop start.
        if (autoRefreshJob?.isActive == true) return
        autoRefreshJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first reload happens one interval after the start
                // (30 s by default); cancellation ends the loop at this suspension point.
                delay(intervalMs)
                // Checked on each tick, so the loop keeps running while logged out but makes no
                // requests.
                if (userRepository.isLoggedIn()) {
                    loadUserInfo()
                }
            }
        }
    }

    fun stopAutoRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = null
    }

    fun activateCode(code: String) {
        // A whitespace-only code counts as blank and is rejected; otherwise it is trimmed before
        // sending.
        if (code.isBlank()) {
            _toast.value = "请输入卡密"
            return
        }
        if (!userRepository.isLoggedIn()) {
            _toast.value = "请先登录"
            return
        }
        viewModelScope.launch {
            try {
                val result = userRepository.activateCodekey(code.trim())
                val resp = result.getOrNull()
                val data = resp?.data
                // Success needs all three: code 200, non-null data, and data.success.
                if (resp != null && resp.code == 200 && data != null && data.success) {
                    _toast.value = if (data.message.isBlank()) "激活成功" else data.message
                    loadUserInfo()
                } else {
                    // data.message is used whenever data exists, even if it is empty. If data is
                    // null, the response message is used, and the default text is used only when
                    // there is no response at all.
                    _toast.value = data?.message ?: if (resp != null) resp.message else "激活失败"
                }
            } catch (e: Exception) {
                _toast.value = "网络异常, 请稍后再试"
            }
        }
    }
}
