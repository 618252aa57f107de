// Stand-in for the cast library's device controller (AVTransport/RenderingControl): no TV is
// reached; each device's controller keeps the renderer's transport state.
package app.control

import app.discovery.CastDevice
import java.util.concurrent.ConcurrentHashMap

class CastController private constructor() {
    @Volatile var url: String? = null
    @Volatile var title: String? = null
    @Volatile var state = "STOPPED"
    @Volatile var volume = 50
    @Volatile private var positionMs = 0L
    @Volatile private var since = 0L

    val position: Long
        get() = positionMs + if (state == "PLAYING") System.currentTimeMillis() - since else 0L

    @Synchronized
    fun play(url: String, title: String): Boolean {
        this.url = url
        this.title = title
        execute("stop", null)
        return execute("play", null)
    }

    @Synchronized
    fun execute(command: String?, value: Any?): Boolean {
        if (url == null) return false
        positionMs = position
        state = when (command) {
            "play" -> "PLAYING"
            "pause" -> "PAUSED"
            "stop" -> "STOPPED".also { positionMs = 0L }
            else -> return false
        }
        since = System.currentTimeMillis()
        return true
    }

    fun getProgress(): Pair<Long, Long>? = url?.let { position to 0L }

    fun getVolume(): Int? = volume

    fun isMuted(): Boolean? = false

    companion object {
        private val controllers = ConcurrentHashMap<String, CastController>()

        fun getInstance(device: CastDevice): CastController =
            controllers.getOrPut(device.getId()) { CastController() }

        fun release() = controllers.clear()
    }
}
