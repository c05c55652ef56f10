package com.landeto.gdm.telephony.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class TelephonyHelper {

	/**
	 * Static, so each new helper overwrites the reference seen by every instance.
	 */
	private static WeakReference<Context> contextRef;
	private static TelephonyHelper instance;

	TelephonyHelper(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public static TelephonyHelper getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new TelephonyHelper(context);
	}

	/**
	 * SuppressLint only silences lint checks. Any exception from getLine1Number, such as a missing
	 * permission, is printed, and that failure and a null number both return "".
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getPhoneNumber() {

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
		// retrieve the number

		String number = null;
		try {
			number = mTelephonyMgr.getLine1Number();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return number == null ? "" : number;
	}
}
