/*
 * Sets up and hands out the app's Realm database, encrypted with a key derived from the device id.
 * init must run once before any other use, and after FeatureFlags.init, since opening reads a flag
 * from that instance. init builds the shared configuration, starts deleting an old unencrypted
 * file in the background, and test-opens the database, deleting it if that fails. Callers then get
 * handles from openDefaultRealm and wrap writes between openRealm and either finishRealm or
 * cancelRealm, finishing with closeRealm.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import log.Logger2;
import log.Logs;
import app.realm.RealmConfigProvider;
import app.realm.TimelineMigration;
import app.realm2.RealmHandle;

public class RealmManager {

    private static Logger2 logger = Logs.getLogger(RealmManager.class);
    /**
     * Built once in init and shared by every open and delete.
     */
    private static RealmConfiguration realmConfiguration;

    private static RealmManager instance;
    /**
     * Passed to every RealmConfigProvider this class creates.
     */
    public static final TimelineMigration realmBuilderFactory = new TimelineMigration();

    private RealmManager() {
    }


    // Deletes the old unencrypted realm file if it still exists
    private static void migrateOldRealm() {
        try {
            // Builds a configuration for the old file name without an encryption key, used only to
            // locate and delete that file.
            RealmConfigProvider oldBuilder = instance.createRealmBuilder("Smartline.realm");
            final RealmConfiguration oldConf = oldBuilder.getConfiguration(new RealmConfiguration.Builder());
            if (oldConf != null) {

                logger.verbose("old realm path: " + oldConf.getPath());

                File realmFile = new File(oldConf.getPath());
                if (realmFile.exists()) {
                    Runnable deleteRunnable = new Runnable() {
                        @Override
                        public void run() {
                            logger.verbose("deleting the unencrypted realm");
                            try {
                                RealmHandle.deleteRealm(oldConf);
                            } catch (Throwable e) {
                                logger.error("Unable to delete the unencrypted realm: "  + e);
                            }
                        }
                    };

                    // Deletion runs on its own thread, so init goes on without waiting for it.
                    Thread deleteUnencryptedRealm = new Thread(deleteRunnable);
                    deleteUnencryptedRealm.start();
                }
            } else {
                logger.verbose("unable to create unencrypted realm config!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RealmManager getInstance() {
        return instance;
    }

    private RealmConfigProvider createRealmBuilder(String name) {
        return new RealmConfigProvider(realmBuilderFactory, name);
    }

    public static void init(Context c) {
        instance = new RealmManager();
        // The order matters here: migrateOldRealm uses instance, and openRealmOrReset uses
        // realmConfiguration.
        realmConfiguration = instance.createRealmConfiguration(c);
        migrateOldRealm();
        openRealmOrReset();
    }

    // Opens and closes the realm once; if it can't be opened, the realm is deleted
    private static void openRealmOrReset() {
        RealmHandle realm;
        try {
            // openDefaultRealm already deletes and reopens once when opening fails. This catch
            // therefore runs when that retry, the flag check or the refresh throws, and it deletes
            // the database again.
            realm = instance.openDefaultRealm();
            if (realm == null) return;
        } catch (Exception e) {
            logger.warn("Couldn't open realm after init, will delete.  " + e);
            CrashlyticsHelper.getInstance().recordException(e);
            try {
                RealmHandle.deleteRealm(realmConfiguration);
            } catch (Exception ex) {
                CrashlyticsHelper.getInstance().recordException(ex);
                ex.printStackTrace();
            }
            return;
        }
        // The handle is closed right away, because this open only checks that the file can be
        // used.
        instance.closeRealm(realm);
    }

    public void openRealm(RealmHandle r) {
        // A transaction is begun only if none is active, so a second call joins the open one; pair
        // this with finishRealm to commit or cancelRealm to roll back.
        if (!r.isInTransaction()) r.beginTransaction();
    }

    public void cancelRealm(RealmHandle r) {
        r.cancelTransaction();
    }

    public void closeRealm(RealmHandle r) {
        if (r.isClosed()) {
            logger.warn("Its already closed! " + r);
        } else {
            r.close();
        }
    }

    public void finishRealm(RealmHandle r) {
        // Commits only when a transaction is active; otherwise nothing happens.
        if (r.isInTransaction()) {
            r.commitTransaction();
        }
    }

    protected RealmConfiguration createRealmConfiguration(Context c) {
        RealmConfigProvider builder;

        // The key is null only when SHA-512 is unavailable, and then the unencrypted file name is
        // used.
        byte[] key = getEncryptionKey(c);

        if (key != null) {
            builder = createRealmBuilder("Smartline.enc.realm");
            builder.setEncryptionKey(key);
        } else {
            logger.warn("No key to encrypt with, returning non-encrypted realm");
            builder = createRealmBuilder("Smartline.realm");
        }

        return builder.getConfiguration(new RealmConfiguration.Builder());
    }

    // Opens the realm, deleting it first when the flag asks for it or when opening fails
    public RealmHandle openDefaultRealm() {
        // While the flag is set, the database is deleted on every call, not just once.
        if (FeatureFlags.getInstance().forceRealmDatabaseDeletion()) {
            RealmHandle.deleteRealm(realmConfiguration);
        }
        RealmHandle r;
        try {
            r = RealmHandle.open(realmConfiguration);
        } catch (Exception e) {
            CrashlyticsHelper.getInstance().recordException(e);
            RealmHandle.deleteRealm(realmConfiguration);
            r = RealmHandle.open(realmConfiguration);
        }

        // The refresh brings the handle up to the latest committed state before it is returned.
        r.refresh();

        return r;
    }

    public byte[] getEncryptionKey(Context c) {
        byte[] key = null;
        try{
            // The device id is reversed before hashing, and SHA-512 yields 64 bytes, the key
            // length Realm encryption requires.
            String deviceID = new StringBuilder(PermissionManager.getInstance().getOrCreateDeviceId()).reverse().toString() ;
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            key = sha.digest(deviceID.getBytes(StandardCharsets.UTF_8));

        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return key;
    }
}
