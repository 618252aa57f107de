/*
 * Builds the parse client with an 8-second connect timeout and a 12-second read timeout, following
 * redirects even when they switch between HTTP and HTTPS.
 */
package com.jalsavo.app.data.repository

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object ParseClientInitializer : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()
}
