// Stand-in for the cast library's SSDP search: no network discovery is sent. start() reports one
// stand-in renderer whose name and address come from the system properties upnpcast.renderer.name
// and upnpcast.renderer.address (default: this machine's loopback address; empty: no renderer).
package app.discovery

class SearchSession(private val onDevice: (CastDevice) -> Unit) {
    fun start() {
        val address = System.getProperty("upnpcast.renderer.address") ?: "127.0.0.1:49152"
        if (address.isEmpty()) return
        val name = System.getProperty("upnpcast.renderer.name") ?: "Stand-in TV"
        onDevice(CastDevice("uuid:renderer-$address", name, "http://$address/description.xml"))
    }

    fun stop() {}
}
