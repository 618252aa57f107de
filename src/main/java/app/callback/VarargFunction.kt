package app.callback

import kotlin.jvm.internal.FunctionBase
import w3.c_2

interface VarargFunction : c_2<Any?>, FunctionBase<Any?> {
    /**
     * Callers pass any number of untyped arguments and get an untyped result.
     */
    operator fun invoke(vararg args: Any?): Any?
}
