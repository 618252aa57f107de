package app.cast

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object CastScopes {
    val ioScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("UPnPCast")
    )
    
    val mainScope: CoroutineScope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() + CoroutineName("UPnPCast-UI")
    )
    
    /**
     * After this, coroutines launched on either scope never run.
     */
    fun cancelAll() {
        ioScope.cancel()
        mainScope.cancel()
    }
}
