/*
 * Exercises RealmHandle on a Realm opened with the configuration that RealmConfigProvider builds
 * from a TimelineMigration. Each test starts with two stored RealmMultiMediaItem rows, keyed "12"
 * with size 30 and "123" with size 10. Each test ends by deleting everything inside a write
 * transaction and closing the handle. The tests cover a sorted query, removal through a result
 * list, and rolling back a transaction.
 */
package app.realm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.landeto.gdm.telephony.entity.realm.RealmMultiMediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.realm.RealmConfigProvider;
import app.realm.TimelineMigration;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.Sort;
import log.DefaultLoggerFactory;
import log.LogConfig;

@RunWith(RobolectricTestRunner.class)
public class RealmHandleTest {

    private RealmHandle handle;

    @Before
    public void open() {
        LogConfig.getInstance().setLoggerFactory(new DefaultLoggerFactory());
        Realm.init(RuntimeEnvironment.getApplication());
        RealmConfiguration configuration = new RealmConfigProvider(new TimelineMigration(), "test.realm")
                .getConfiguration(new RealmConfiguration.Builder());
        // Every write below is wrapped in begin and commit, because creating rows and setting
        // their fields are writes.
        handle = RealmHandle.open(configuration);
        handle.beginTransaction();
        save("12", 30);
        save("123", 10);
        handle.commitTransaction();
    }

    @After
    public void close() {
        handle.beginTransaction();
        // Clearing the store under the same "test.realm" name keeps rows from one test out of the
        // next test's setup.
        handle.deleteAll();
        handle.commitTransaction();
        handle.close();
    }

    private void save(String id, int size) {
        // This must be called inside an open transaction; the row is created with the given key
        // and its size is set right away.
        handle.createObjectWithKey(RealmMultiMediaItem.class, id).setSize(size);
    }

    @Test
    public void sortsAndDeletes() {
        ResultList<RealmMultiMediaItem> sorted = handle.where(RealmMultiMediaItem.class)
                .sortBy("size", Sort.ASCENDING).findAll();
        // Sorting ascending by size puts "123" (size 10) ahead of "12" (size 30).
        assertEquals("123", sorted.get(0).getId());

        handle.beginTransaction();
        // Removing through the result list deletes the stored row, which is a write, so it needs
        // the surrounding transaction.
        sorted.remove(0);
        handle.commitTransaction();
        assertEquals(1, handle.findAll(RealmMultiMediaItem.class).size());
        assertEquals("12", handle.findAll(RealmMultiMediaItem.class).get(0).getId());
    }

    @Test
    public void cancelledWriteLeavesStoreAsItWas() {
        handle.beginTransaction();
        assertTrue(handle.isInTransaction());
        assertFalse(handle.isEmpty());
        save("7", 5);
        // This edit to an existing row and the insert of "7" above are both still uncommitted
        // here.
        handle.findAll(RealmMultiMediaItem.class).get(0).setSize(99);
        handle.cancelTransaction();
        // A count of 2 shows that the insert of "7" was undone by cancelTransaction.
        assertEquals(2, handle.findAll(RealmMultiMediaItem.class).size());
        // The row with key "12" in the mediaId field must still report its committed size of 30.
        assertEquals(30, handle.where(RealmMultiMediaItem.class)
                .anyOf("mediaId", new String[]{"12"}).findFirst().getSize());
    }
}
