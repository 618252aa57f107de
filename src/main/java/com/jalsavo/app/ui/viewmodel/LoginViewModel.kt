/*
 * Drives the login and registration screens by publishing one LoginState through LiveData. Each
 * call first posts a loading state, then runs the repository request in viewModelScope and
 * replaces the state with either success or an error message. Both methods write the same _state,
 * so whichever request finishes last sets the final value.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Each state is built fresh, so setting one field resets the others to their defaults, and
     * this class never sets success and error together.
     */
    data class LoginState(
        val isLoading: Boolean = false,
        val success: Boolean = false,
        val error: String? = null
    )

    private val _state = MutableLiveData(LoginState())
    val state: LiveData<LoginState> = _state

    fun login(username: String, password: String) {
        _state.value = LoginState(isLoading = true)
        viewModelScope.launch {
            try {
                val result = userRepository.accountLogin(username, password)
                val resp = result.getOrNull()
                // Success needs both code 200 and a non-blank token; a 200 reply without a token
                // counts as a failure and shows the server message or the fixed fallback text.
                if (resp?.code == 200) {
                    if (resp.data?.token?.isNotBlank() == true) {
                        _state.value = LoginState(success = true)
                    } else {
                        _state.value = LoginState(error = resp.message.ifBlank { "登录失败" })
                    }
                } else {
                    // The message is chosen in order: a non-blank server message, then the
                    // Result's exception message, then fixed text; a failed Result carrying
                    // "timeout" shows "timeout".
                    _state.value = LoginState(
                        error = resp?.message?.takeIf { it.isNotBlank() }
                            ?: result.exceptionOrNull()?.message ?: "登录失败"
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions thrown outside the Result, such as those raised while the
                // response is being read.
                _state.value = LoginState(error = e.message ?: "网络错误")
            }
        }
    }

    /**
     * Follows the same success and error rules as login; captchaTicket is passed through unchanged
     * and defaults to null.
     */
    fun register(username: String, password: String, nickname: String, captchaTicket: String? = null) {
        _state.value = LoginState(isLoading = true)
        viewModelScope.launch {
            try {
                val result = userRepository.register(username, password, nickname, captchaTicket)
                val resp = result.getOrNull()
                if (resp?.code == 200) {
                    if (resp.data?.token?.isNotBlank() == true) {
                        _state.value = LoginState(success = true)
                    } else {
                        _state.value = LoginState(error = resp.message.ifBlank { "注册失败" })
                    }
                } else {
                    _state.value = LoginState(
                        error = resp?.message?.takeIf { it.isNotBlank() }
                            ?: result.exceptionOrNull()?.message ?: "注册失败"
                    )
                }
            } catch (e: Exception) {
                _state.value = LoginState(error = e.message ?: "网络错误")
            }
        }
    }
}
