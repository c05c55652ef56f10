/*
 * Checks that AccountRepository's LiveData list of accounts picks up a row inserted through the
 * Room DAO. An observer records each emitted list, and the test polls the main looper until a
 * non-empty list shows up.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import accountdb.AccountDao;
import accountdb.AccountEntity;
import repository.AccountRepository;

@RunWith(RobolectricTestRunner.class)
public class RoomAccountRepositoryTest {

    @Test
    public void liveListFollowsInsertedAccounts() throws Exception {
        RoomDatabaseHolder.INSTANCE.init(RuntimeEnvironment.getApplication());
        AccountDao dao = RoomDatabaseHolder.INSTANCE.getDatabase().accountDao();
        AccountRepository repository = new AccountRepository(dao);
        List<List<AccountEntity>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every value the LiveData delivers is
        // appended to seen.
        repository.getAccounts().observeForever(seen::add);

        AccountEntity account = new AccountEntity();
        account.uid = "uid-1";
        account.phoneNumber = "4805550100";
        // The insert runs on its own thread and get() waits for it, since Room refuses queries on
        // the main thread by default.
        Executors.newSingleThreadExecutor().submit(() -> dao.insert(account)).get();

        long end = System.currentTimeMillis() + 5000;
        // The LiveData's refresh reaches the main looper later and its first value may be the
        // empty table, so the loop idles the looper and sleeps until a non-empty list arrives or
        // five seconds pass.
        while ((seen.isEmpty() || seen.get(seen.size() - 1).isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<AccountEntity> latest = seen.get(seen.size() - 1);
        assertEquals(1, latest.size());
        assertEquals("4805550100", latest.get(0).phoneNumber);
    }
}
