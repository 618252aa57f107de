package app.cast

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

object CastScopes {
    val ioScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("UPnPCast")
    )
    
    val mainScope: CoroutineScope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() + CoroutineName("UPnPCast-UI")
    )
    
    /**
     * Cancels the coroutines running on either scope; both scopes stay usable for later launches.
     */
    fun cancelAll() {
        ioScope.coroutineContext.cancelChildren()
        mainScope.coroutineContext.cancelChildren()
    }
}
