/*
 * Exposes the SSO token as a Setting whose delegate gets an empty SsoToken.
 */
package app.auth2

import settings.Setting
import settings.SettingDelegate

val ssoToken: Setting<SsoToken> by SettingDelegate(SsoToken())
