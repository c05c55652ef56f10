/*
 * Bundles a JWT, its InfoToken and an AuthStatus; defaults are empty and INVALID.
 */
package app.auth2

import java.io.Serializable

data class SsoToken(
    val jwt: String = "",
    val infoToken: InfoToken = InfoToken(),
    val code: AuthStatus = AuthStatus.INVALID) : Serializable
