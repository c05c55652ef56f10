/*
 * Room DAO for AccountEntity rows: an observable query of all accounts and a single-row insert.
 */
package accountdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room access to the stored accounts.
 */
@Dao
public interface AccountDao {

    @Query("SELECT * FROM AccountEntity")
    LiveData<List<AccountEntity>> getAll();

    /**
     * REPLACE means inserting an existing uid overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AccountEntity account);
}
