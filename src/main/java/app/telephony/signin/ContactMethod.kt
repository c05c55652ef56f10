/*
 * Pairs a contact option's name with the hint shown in the code description.
 */
package app.telephony.signin

data class ContactMethod(val name: String, val contactHint: String)
