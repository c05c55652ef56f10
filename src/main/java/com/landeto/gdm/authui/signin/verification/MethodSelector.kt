/*
 * Passes the method at the given index to the handler; an index outside the list throws
 * IndexOutOfBoundsException.
 */
package com.landeto.gdm.authui.signin.verification

import app.compat.ShopperContact as AccountVerificationMethod

internal object MethodSelector : ((AccountVerificationMethod) -> Unit, List<AccountVerificationMethod>, Int) -> Unit {
    override fun invoke(
        methodHandler: (AccountVerificationMethod) -> Unit,
        methods: List<AccountVerificationMethod>,
        index: Int
    ) {
        methodHandler.invoke(methods[index])
    }

}
