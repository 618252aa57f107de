/*
 * Carries a login response: a token, a token type that defaults to Bearer, a lifetime from
 * expires_in, and the user.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class LoginResult(
    val token: String = "",
    @SerializedName("token_type")
    val tokenType: String = "Bearer",
    @SerializedName("expires_in")
    val expiresIn: Int = 0,
    val user: User = User()
)
