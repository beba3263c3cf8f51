/*
 * Stand-in for codec.StringDecoder. The app hides its own strings; this decodes none. It looks each
 * encoded value up in stringdecoder.properties (shipped with the project), which points every value
 * at this machine: the API base URL at the local stub server, the SSO package and authority at the
 * stand-in provider, the session prefs name. An unknown value comes back as given.
 */
package codec

import java.util.Properties

object StringDecoder {
    private val settings = Properties().apply {
        StringDecoder::class.java.getResourceAsStream("/stringdecoder.properties")?.use { load(it) }
    }

    fun decode(value: String): String =
        System.getProperty("stringdecoder.$value") ?: settings.getProperty(value, value)
}
