/*
 * Wraps a block's outcome in a Result, rethrowing CancellationException so cancellation still
 * propagates.
 */
package com.jalsavo.app.data.repository

import java.util.concurrent.CancellationException

fun <T> runCatchingCancellable(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (ce: CancellationException) {
    throw ce
} catch (error: Throwable) {
    Result.failure(error)
}
