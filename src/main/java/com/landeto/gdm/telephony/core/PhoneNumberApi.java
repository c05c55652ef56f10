/*
 * Sends phone-number API requests for a legacy system id. Each method builds a request object and
 * queues it on TokenHeartbeatQueue under its own tag, with the caller's listener. The context from
 * init is held only weakly. Once it has been collected, the methods return without sending
 * anything, and the callback is never called.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.request.LinkedPhoneNumberFetchRequest;
import app.request.LinkedPhoneNumberUpdateRequest;
import app.telephony.TokenHeartbeatQueue;
import app.telephony.request.GetMobileNumberRequest;
import log.Logger2;
import log.Logs;
import networking.request.ResponseListener;

public class PhoneNumberApi {

	private static PhoneNumberApi instance;

	/**
	 * Package-visible and set per instance in the constructor, unlike the static loggers
	 * elsewhere.
	 */
	Logger2 logger;
	private WeakReference<Context> contextRef;

	private PhoneNumberApi(Context context) {
		logger = Logs.getLogger(PhoneNumberApi.class);
		logger.info("Creating a weak reference to hold " + context);
		contextRef = new WeakReference<>(context);
	}

	public static PhoneNumberApi getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new PhoneNumberApi(context);
	}

	/**
	 * Request the linked number of the given legacySystemId
	 */
	public void requestLinkedNumber(String legacySystemId, ResponseListener callback) {
		// A null context means no request and no callback, so callers waiting on the result get
		// nothing.
		Context context = contextRef.get();
		if(context != null) {
			LinkedPhoneNumberFetchRequest request = new LinkedPhoneNumberFetchRequest(legacySystemId);
			TokenHeartbeatQueue.getInstance().execute(context, "req_get_linked_number", request, callback);
		}
	}

	/**
	 * Request the onboarding phone number for
	 * the legacySystemId provided.
	 */
	public void requestOnboardingPhoneNumber(String legacySystemId, ResponseListener callback) {
		Context context = contextRef.get();
		if(context != null) {
			GetMobileNumberRequest request = new GetMobileNumberRequest(legacySystemId);
			TokenHeartbeatQueue.getInstance().execute(context, "req_get_onboarding_phone_number", request, callback);
		}
	}

	public void updateLinkedNumber(String legacySystemId, String phoneNumber, ResponseListener callback) {
		Context context = contextRef.get();
		// Only this method logs the context it retrieved and logs when none is left.
		logger.info("Retrieved this context" + context);
		if(context != null) {
			LinkedPhoneNumberUpdateRequest request = new LinkedPhoneNumberUpdateRequest(legacySystemId, phoneNumber);
			TokenHeartbeatQueue.getInstance().execute(context, "req_update_linked_number", request, callback);
		} else {
			logger.info("No valid Context to use for an API call");
		}

	}
}
