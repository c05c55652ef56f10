/*
 * Exercises the AppDBHelper and FileStorage singletons directly. The first test saves accounts to
 * SQLite, reads them back and deletes one by uid. The second writes a stream into the external
 * cache, and the third makes a media download's target impossible to open.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import app.account.Account;
import app.account.MediaAttachment;
import networking.download.DownloadCallback;
import networking.request.HttpResponse;

/** The stores TelephonyApp opens at start: accounts in SQLite, media files in the app's cache. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void accountsAreSavedReadBackAndDeletedByUid() {
        AppDBHelper db = AppDBHelper.getInstance();
        // The uids acct-1 and acct-10 share a prefix, so seeing acct-10 intact after acct-1 is
        // deleted shows the uid is matched exactly.
        db.insertOrUpdateAccounts(Arrays.asList(new Account("acct-1", "5555550101", "Business line", false, true, false),
                new Account("acct-10", "5555550110", "Business line", true, true, false)));
        assertEquals("5555550101", db.getAccountByUid("acct-1").getPhoneNumber());
        assertEquals(2, db.getAllAccounts().size());

        db.deleteAccountByUid("acct-1");
        assertNull(db.getAccountByUid("acct-1"));
        assertEquals("5555550110", db.getAccountByUid("acct-10").getPhoneNumber());
    }

    @Test
    public void aMediaStreamIsWrittenToTheCacheUnderItsLastNameSegment() throws IOException {
        // The name carries a parent step, yet the file must land directly in the external cache
        // directory, as only its last segment is used.
        File file = FileStorage.getInstance().writeStreamToCache("../photo.jpg", new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Canonical paths resolve any .. steps, so a file written outside the cache would fail
        // this comparison.
        assertEquals(RuntimeEnvironment.getApplication().getExternalCacheDir().getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath())));
    }

    /** A media file that can't be opened in the cache fails its download at once, and a later try starts again. */
    @Test
    public void aMediaDownloadWhoseFileCannotBeOpenedFailsAndCanBeTriedAgain() {
        MediaAttachment media = new MediaAttachment();
        media.setMediaId("m1");
        media.setMediaSize(3);
        DownloadableMedia item = new DownloadableMedia(RuntimeEnvironment.getApplication(), "+15555550101", "event-1", media);
        // Creating a directory at the media's own path means no file can be opened there, which
        // forces the failure path.
        new File(item.getPath()).mkdirs();
        int[] failures = {0};
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailure(HttpResponse response) {
                failures[0]++;
            }
        };
        // Two calls with the same item must both report failure, so a failed download leaves
        // nothing behind that would stop a second try.
        FileStorage.getInstance().download(callback, item);
        FileStorage.getInstance().download(callback, item);
        assertEquals(2, failures[0]);
    }
}
