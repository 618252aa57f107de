/*
 * Supplies a Gson with default settings as a zero-argument factory function.
 */
package com.jalsavo.app.data.repository

import com.google.gson.Gson

internal object GsonInitializer : () -> Gson {
    override fun invoke(): Gson = Gson()
}
