// Stand-in for the cast library's discovered device (its description is not fetched): the renderer
// that SearchSession reports, with the getters that app.cast reads.
package app.discovery

class CastDevice(private val id: String, private val name: String, private val location: String) {
    fun getId() = id
    fun getName() = name
    fun getLocation() = location
    fun getManufacturer() = "JalsaVo stand-in"
    fun getProperties(): Map<String, Any> =
        mapOf("modelName" to "TV renderer", "services" to listOf("AVTransport", "RenderingControl"))
}
