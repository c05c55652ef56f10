/*
 * Converts a reporter destination to and from JSON with the shared Gson, routing both calls
 * through New Relic's Gson instrumentation. The type token gives the parse its target type.
 */
package app.json

import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.com.google.gson.reflect.TypeToken

import reporting.ReporterDestination

object ReporterDestinationJson : GsonHolder() {
	@JvmStatic
	fun toJson(reporterDestination: ReporterDestination) : String {
		return GsonInstrumentation.toJson(getGson(), reporterDestination)
	}

	@JvmStatic
	fun fromJson(value:String) : ReporterDestination {
		var type = object : TypeToken<ReporterDestination>() {}.type
		return GsonInstrumentation.fromJson(getGson(), value, type)
	}
}
