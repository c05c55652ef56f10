/*
 * A single name-value pair; repeated names take separate entries.
 */
package http

data class Header(val name: String, val value: String)
