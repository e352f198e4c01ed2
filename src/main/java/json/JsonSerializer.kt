/*
 * Converts objects to and from JSON through a single Gson instance.
 */
package json

import com.google.gson.Gson
import com.google.gson.JsonParseException

class JsonSerializer {
    private val gson = Gson()

    /** Null for null, blank or unparsable text. */
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, cls)
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * Gson writes a null object as the text null.
     */
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
