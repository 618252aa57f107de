package com.jalsavo.app.ui.viewmodel

/**
 * VIP 内容异常
 */
class VipRequiredException(message: String) : Exception(message)
