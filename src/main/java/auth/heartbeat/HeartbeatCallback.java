/*
 * Callback contract for a token heartbeat request, with separate error, success (carrying the
 * parsed heartbeat response), failure and done notifications.
 */
package auth.heartbeat;

import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;

import auth.failure.ApiFailure;
import auth.sso2.AuthResponse;

public interface HeartbeatCallback {

  void onError(AuthResponse response, ApiFailure errorResponse);

  void onSuccess(AuthResponse response, GdmAuthSuccessResponsePostTokenHeartbeat gdmAuthSuccess);

  void onFailure(AuthResponse response, ApiFailure errorResponse);

  void onDone();
}
