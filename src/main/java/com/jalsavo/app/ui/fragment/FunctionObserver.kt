/*
 * Wraps a one-argument function as a LiveData Observer that passes each new value to it. Equality
 * and hash follow the wrapped function, so two wrappers of the same function count as one
 * observer.
 */
package com.jalsavo.app.ui.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: Function1<Any, Any>) : Observer<Any>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any) {
        function(value)
    }
}
