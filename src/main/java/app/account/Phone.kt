/*
 * Pairs a required phone number string with a required integer type code.
 */
package app.account

data class Phone(
	val phoneNumber: String,
	val typeCode: Int
)
