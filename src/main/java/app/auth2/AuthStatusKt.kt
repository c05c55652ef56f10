/*
 * Treats a status as an error only when its numeric code is negative.
 */
package app.auth2

fun AuthStatus.isError(): Boolean {
    return this.value < 0
}
