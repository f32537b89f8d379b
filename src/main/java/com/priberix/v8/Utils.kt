package com.priberix.v8

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object Utils {

    /**
     * Reads a message, plain ({className, method, ...}) or wrapped under its asyncId
     * ({"<asyncId>": {...}}, as wrapMessage writes it); null when the text is no message.
     */
    @JvmStatic
    fun parseMessage(context: Context, message: String?, gson: Gson): Message? {
        if (message.isNullOrEmpty()) return null
        return try {
            var json = JsonParser.parseString(message).asJsonObject
            var asyncId: String? = null
            // A single-member object without method is read as the wrapped form. For example,
            // {"7": {"method": ...}} gives asyncId "7".
            if (!json.has("method") && json.size() == 1) {
                val entry = json.entrySet().first()
                if (entry.value.isJsonObject) {
                    asyncId = entry.key
                    json = entry.value.asJsonObject
                }
            }
            // Either form must name a method; anything else is no message.
            if (!json.has("method")) return null
            val parsed = gson.fromJson(json, Message::class.java) ?: return null
            // An asyncId inside the message wins over the wrapping key.
            if (parsed.asyncId.isNullOrEmpty() && asyncId != null) parsed.asyncId = asyncId
            // Gson leaves an absent type null and skips the Kotlin default, so the default is set
            // here.
            if (parsed.type == null) parsed.type = MessageType.NativeApi
            parsed
        } catch (e: Exception) {
            // Malformed JSON or a non-object gives null.
            null
        }
    }

    /**
     * The message as the script side receives it: wrapped under its asyncId.
     */
    @JvmStatic
    fun wrapMessage(message: Message): String {
        val wrapped = JsonObject()
        // A null asyncId is written under the empty key.
        wrapped.add(message.asyncId ?: "", Gson().toJsonTree(message))
        return wrapped.toString()
    }

    @JvmStatic
    fun assetFile2Str(context: Context, fileName: String): String {
        // The asset stream is closed after reading.
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }
}
