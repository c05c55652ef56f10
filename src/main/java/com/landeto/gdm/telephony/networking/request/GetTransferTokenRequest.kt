/*
 * A POST request for a transfer token, sent to the token/transfer path under the current
 * environment's SSO base URL.
 */
package com.landeto.gdm.telephony.networking.request

import com.landeto.gdm.telephony.core.EnvironmentHelper
import networking.request.HttpMethod
import app.request.TelephonyRequest

class GetTransferTokenRequest : TelephonyRequest() {
    override fun getRequestMethod() = HttpMethod.POST

    override fun getURL() = EnvironmentHelper.getInstance().ssoUrl + "/v1/api/token/transfer"
}
