package authevents

/**
 * Sign-in events about the stored accounts: each registered listener is told when the account
 * table holds accounts.
 */
object AuthEvents {

    private val listeners = mutableListOf<AuthEventListener>()

    fun register(listener: AuthEventListener) {
        listeners.add(listener)
    }

    fun onAccountsFound() {
        listeners.forEach { it.onAccountsFound() }
    }
}
