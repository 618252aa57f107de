/*
 * Generic response envelope holding a status code, a message and an optional typed payload that
 * defaults to null.
 */
package com.jalsavo.app.data.model

data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
)
