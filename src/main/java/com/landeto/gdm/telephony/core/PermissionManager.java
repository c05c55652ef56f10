/*
 * Answers runtime permission checks by comparing ContextCompat.checkSelfPermission for the
 * application context with PERMISSION_GRANTED, one public method per permission. It also supplies
 * a random device id that is created once and stored in AppPreferences. init must run before
 * getInstance returns an object.
 */
package com.landeto.gdm.telephony.core;

import android.content.pm.PackageManager;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.UUID;

import app.util2.StringUtils;
import log.Logger2;
import log.Logs;

/**
 * Wrapper for permission checks.
 */
public class PermissionManager {

	private static PermissionManager instance;
	private static final Logger2 logger = Logs.getLogger(PermissionManager.class);

	private PermissionManager() {
	}

	public static PermissionManager getInstance() {
		return instance;
	}

	public static void init() {
		instance = new PermissionManager();
	}

	private boolean hasPermission(String permission) {
		return androidx.core.content.ContextCompat.checkSelfPermission(TelephonyApp.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The first call, or any call while the stored value is null or empty, creates a random UUID
	 * and saves it. Later calls return the saved value.
	 */
	public String getOrCreateDeviceId() {
		String uuid = AppPreferences.getInstance().getFakeUuid();
		if (StringUtils.isNullOrEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			AppPreferences.getInstance().setFakeUuid(uuid);
		}
		return uuid;
	}

	public boolean hasCallPhonePermission() {
		return hasPermission(android.Manifest.permission.CALL_PHONE);
	}

	public boolean hasReadPhoneStatePermission() {
		return hasPermission(android.Manifest.permission.READ_PHONE_STATE);
	}

	public boolean hasReadContactsPermission() {
		return hasPermission(android.Manifest.permission.READ_CONTACTS);
	}

	public boolean hasReadExternalStoragePermission() {
		return hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public boolean hasWriteContactsPermission() {
		return hasPermission(android.Manifest.permission.WRITE_CONTACTS);
	}

	public boolean hasWriteExternalStoragePermission() {
		return hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
