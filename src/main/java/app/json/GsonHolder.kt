/*
 * Holds one shared Gson instance that the JSON helper objects reach through inheritance.
 */
package app.json

import com.google.gson.Gson

open class GsonHolder {
	companion object {
		private val gson = Gson()

		fun getGson() : Gson {
			return gson
		}
	}
}
