/*
 * Finds Throwable.addSuppressed by reflection once, on first use of the cached object.
 * tryAddSuppressed calls it when it was found and otherwise does nothing. createStrategy returns a
 * new ThreadLocalRandomImpl by default, and subclasses may override both methods.
 */
package throwables

import java.lang.reflect.Method
import random.RandomBase
import random.ThreadLocalRandomImpl

abstract class ThrowableHelper {
    open fun tryAddSuppressed(cause: Throwable, exception: Throwable) {
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): RandomBase {
        return ThreadLocalRandomImpl()
    }

    // 通过反射缓存 Throwable 的 addSuppressed / getSuppressed 方法
    private object ReflectionCache {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwable = Throwable::class.java

            val methods = throwable.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed"
                        && it.parameterTypes.singleOrNull() == throwable
            }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
