/*
 * Sign-in state: nothing yet, or authenticated with its SSO token.
 */
package app.auth.model

import app.auth2.SsoToken

sealed class AuthState {
    object Empty : AuthState()
    data class Authenticated(val ssoToken: SsoToken) : AuthState()
}
