package authevents

import log.Logs
import repository.AccountRepository

/**
 * Logs the stored accounts that the repository holds when accounts are found.
 */
class AuthEventListener(private val accountRepository: AccountRepository) {

    private val logger = Logs.getLogger(AuthEventListener::class.java)

    fun onAccountsFound() {
        logger.info("accounts found: " + (accountRepository.accounts.value?.size ?: 0))
    }
}
