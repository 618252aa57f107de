/*
 * Declares a callable type that takes any number of untyped arguments.
 */
package app.callback

import kotlin.jvm.internal.FunctionBase

interface VarargFunction : Function<Any?>, FunctionBase<Any?> {
    operator fun invoke(vararg args: Any?): Any?
}
