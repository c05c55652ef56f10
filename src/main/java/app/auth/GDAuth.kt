package app.auth

import networking.api.ApiClient
import app.auth.model.AuthState
import app.auth.model.StateHolder
import app.auth.requests.SsoTokenRequest
import app.auth.requests.VerificationRequest
import app.auth2.AuthMethod
import app.auth2.ShopperContact
import app.auth2.SsoToken
import app.auth2.ssoToken as ssoToken2
import app.log.LoggerRegistry
import results.AuthResult
import settings.SettingStore

class GDAuth(
    private val apiClient: ApiClient,
    private val logger: LoggerRegistry,
    private val settingStore: SettingStore,
) {

    private val settingsState = StateHolder<AuthState>()
    private var state: AuthState = AuthState.Empty

    init {
        // A stored token with an empty JWT leaves the initial state in place.
        val ssoToken = settingStore.get(ssoToken2, SsoToken::class)
        val state = if (ssoToken.jwt.isNotEmpty()) AuthState.Authenticated(ssoToken) else state
        setState(state)
    }

    private fun saveSettings(ssoToken: SsoToken) {
        settingStore.put(ssoToken2, ssoToken)
        setState(AuthState.Authenticated(ssoToken))
    }

    private fun setState(value: AuthState) {
        settingsState.update(value)
        state = value
    }

    suspend fun requestSsoToken(partialSsoToken: String, shopperContact: ShopperContact) =
        apiClient.request(SsoTokenRequest(partialSsoToken, shopperContact.id))

    suspend fun submitVerificationCode(partialSsoToken: String, code: String, appId: String): AuthResult<SsoToken> {
        val submitResult = apiClient.request(VerificationRequest(partialSsoToken, AuthMethod.TAC, code, appId))
        if (submitResult is AuthResult.AuthSuccess) {
            saveSettings(submitResult.value)
        }
        return submitResult
    }
}
