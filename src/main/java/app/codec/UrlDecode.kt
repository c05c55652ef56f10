/*
 * Adds String.decodeUrl, which URL-decodes text as UTF-8 and turns plus signs into spaces.
 */
package app.codec

import java.net.URLDecoder

fun String.decodeUrl(): String {
	return URLDecoder.decode(this, "utf8")
}
