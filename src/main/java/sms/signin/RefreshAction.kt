/*
 * Wraps a target as a no-argument function that reloads it through SignInTarget.reload.
 */
package sms.signin

internal class RefreshAction(private val target: SignInTarget) : () -> Unit {
    override operator fun invoke() {
        SignInTarget.reload(target)
    }
}
