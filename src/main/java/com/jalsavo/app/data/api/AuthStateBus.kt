/*
 * Relays login-expired signals to whoever is collecting expired at that moment.
 */
package com.jalsavo.app.data.api

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 认证状态全局事件总线
 * 登录失效时通过 notifyExpired 发射事件，订阅方收听 expired。
 */
object AuthStateBus {
    private val _expired = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val expired: SharedFlow<Unit> = _expired

    /**
     * tryEmit never suspends: with no collectors the signal is lost, and once four signals are
     * waiting unconsumed, further ones are dropped.
     */
    fun notifyExpired() { _expired.tryEmit(Unit) }
}
