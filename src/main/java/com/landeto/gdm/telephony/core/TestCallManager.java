/*
 * Starts onboarding test calls for the selected account through TokenHeartbeatQueue. The inbound
 * call asks the server to call a given number and reports the result through a ResultCallback. The
 * outbound call asks for a switchboard number and then dials it from the given activity. Both need
 * init to have stored a context that is still alive and a selected account. Without them, nothing
 * is sent and no callback runs.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.onboarding.MakingCallsActivity;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.ref.WeakReference;

import app.account.Account;
import app.api.model.ApiErrorResponse;
import app.api.model.SwitchboardPhoneNumberBody;
import callback.ResultCallback;
import app.contacts2.PhoneUtils;
import app.telephony.TokenHeartbeatQueue;
import app.telephony.request.InboundTestCallRequest;
import app.telephony.request.OutboundTestCallRequest;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

public class TestCallManager {

	private static TestCallManager instance;

	Logger2 logger;
	private WeakReference<Context> contextRef;

	private TestCallManager(Context context) {
		logger = Logs.getLogger(TestCallManager.class);
		logger.info("Creating a weak reference to hold " + context);
		contextRef = new WeakReference<>(context);
	}

	public static TestCallManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new TestCallManager(context);
	}

	/**
	 * The callback is called only after a request is queued; a missing context or account ends the
	 * call silently apart from a log line.
	 */
	public void makeInboundTestCall(String toPhoneNumber, final ResultCallback<Boolean> callback) {

		final Context context = contextRef.get();
		if (context != null) {
			Account account = SelectedAccountManager.getInstance().getSelectedAccount();
			if (account != null) {
				InboundTestCallRequest request = new InboundTestCallRequest(account.getPhoneNumber(), toPhoneNumber);
				ResponseListener responseListener = new ResponseListener() {

					// Resolved when the listener is created, and passed to
					// ApiErrorResponse.fromResponse as the message for failures.
					final String errorMessage = context.getString(R.string.getting_calls_error);

					@Override
					public void onFailure(HttpResponse response) {
						logger.debug("onFailure makeInboundTestCall response: " + response.getBody());
						if (callback != null) {
							callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
						}
					}

					@Override
					public void onSuccess(HttpResponse response) {
						logger.verbose("onSuccess makeInboundTestCall response: " + response.getBody());
						if (callback != null) {
							callback.onSuccess(true);
						}
					}
				};
				TokenHeartbeatQueue.getInstance().execute(context, "req_inbound_test_call", request, responseListener);
			} else {
				logger.warn("Missing account for making inbound test call");
			}
		}
	}

	public void makeOutboundTestCall(final MakingCallsActivity callActivity) {

		String devicePhoneNumber = AppPreferences.getInstance().getDevicePhoneNumber();

		final Context context = contextRef.get();
		if (context != null) {
			Account account = SelectedAccountManager.getInstance().getSelectedAccount();
			if (account != null) {
				// Sends the account number, the selected phone number and the device number stored
				// in AppPreferences.
				OutboundTestCallRequest apiRequest = new OutboundTestCallRequest(
						account.getPhoneNumber(),
						SelectedAccountManager.getInstance().getSelectedPhoneNumber(),
						devicePhoneNumber);

				ResponseListener onTestCallCreatedListener = new ResponseListener() {
					@Override
					public void onFailure(HttpResponse response) {
						logger.warn("onFailure makeOutboundTestCall response: " + response.getBody());
						ApiErrorResponse error = ApiErrorResponse.fromResponse(response, "");
						// Only network errors show a snackbar on the activity; other failures are
						// only logged.
						if (error.code.equals("NETWORK_ERROR")) {
							callActivity.displayNetworkErrorSnackbar(callActivity.findViewById(R.id.making_calls_activity));
						}
					}

					@Override
					public void onSuccess(HttpResponse response) {
						logger.verbose("onSuccess makeOutboundTestCall response: " + response.getBody());

						try {
							com.google.gson.Gson gson = PhoneUtils.gson;
							String responseBody = response.getBody();
							SwitchboardPhoneNumberBody body = (SwitchboardPhoneNumberBody) (!(gson instanceof com.google.gson.Gson)
									? gson.fromJson(responseBody, SwitchboardPhoneNumberBody.class)
									: GsonInstrumentation.fromJson(gson, responseBody, SwitchboardPhoneNumberBody.class));

							// Dials the returned switchboard number with ACTION_CALL, which needs
							// the CALL_PHONE permission at runtime; a malformed body is logged and
							// nothing is dialed.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + body.switchboardPhoneNumber));
							callActivity.startActivitySafely(intent);

						} catch (JsonSyntaxException e) {
							logger.error("Syntax exception thrown trying to deserialize API error response: " + e.getMessage());
						}
					}
				};
				TokenHeartbeatQueue.getInstance().execute(context, "req_outbound_test_call", apiRequest, onTestCallCreatedListener);
			} else {
				logger.warn("Missing account for making outbound test call");
			}
		}
	}
}
