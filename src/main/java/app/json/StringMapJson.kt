/*
 * Converts string-to-string maps to and from JSON with the shared Gson. The anonymous type token
 * keeps the generic key and value types that erasure would drop.
 */
package app.json

import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object StringMapJson : GsonHolder() {
	@JvmStatic
	fun toJson(map:Map<String, String>) : String {
		return GsonInstrumentation.toJson(getGson(), map)
	}

	@JvmStatic
	fun fromJson(value:String) : Map<String, String> {
		var type : Type = object : TypeToken<Map<String, String>>() {}.type
		return GsonInstrumentation.fromJson(getGson(), value, type)
	}
}
