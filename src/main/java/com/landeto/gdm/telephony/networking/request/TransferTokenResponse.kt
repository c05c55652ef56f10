package com.landeto.gdm.telephony.networking.request

import nb.c_2

/**
 * transferToken may be null; callers then build the URL with an empty jwt_transfer value.
 */
data class TransferTokenResponse(
    @field:c_2("data") val transferToken: TransferToken?,
    @field:c_2("code") val code: Int,
    @field:c_2("message") val message: String? = null,
    @field:c_2("status") val status: Int? = 0,
    @field:c_2("type") val type: String? = null
)
