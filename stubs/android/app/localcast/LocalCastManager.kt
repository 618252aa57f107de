// Stand-in for the cast library's local-file cast (its file server is not rebuilt): the stand-in
// renderer is handed the file's URI.
package app.localcast

import android.content.Context
import app.control.CastController
import app.discovery.CastDevice
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object LocalCastManager {
    @Volatile private var device: CastDevice? = null

    fun play(
        context: Context, path: String, device: CastDevice, title: String?, scope: CoroutineScope,
        callback: (Boolean, String?) -> Unit
    ) {
        this.device = device
        scope.launch {
            val ok = CastController.getInstance(device).play(File(path).toURI().toString(), title ?: "Media")
            callback(ok, if (ok) null else "Cast failed")
        }
    }

    fun stop(context: Context, callback: (Boolean) -> Unit) {
        callback(device?.let { CastController.getInstance(it).execute("stop", null) } ?: false)
    }

    fun release() {
        device = null
    }
}
