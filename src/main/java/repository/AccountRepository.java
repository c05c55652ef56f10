package repository;

import androidx.lifecycle.LiveData;

import java.util.List;

import accountdb.AccountDao;
import accountdb.AccountEntity;

/**
 * The stored accounts, as a list that follows every change to the table.
 */
public class AccountRepository {

    private final LiveData<List<AccountEntity>> accounts;

    public AccountRepository(AccountDao accountDao) {
        accounts = accountDao.getAll();
    }

    public LiveData<List<AccountEntity>> getAccounts() {
        return accounts;
    }
}
