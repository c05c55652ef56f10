package auth.heartbeat;

import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;

import auth.failure.ApiFailure;
import auth.sso2.AuthResponse;

/**
 * Each outcome method gets the AuthResponse plus its own payload. onDone takes neither.
 */
public interface HeartbeatCallback {

  void onError(AuthResponse response, ApiFailure errorResponse);

  void onSuccess2(AuthResponse response, GdmAuthSuccessResponsePostTokenHeartbeat gdmAuthSuccess);

  void onFailure2(AuthResponse response, ApiFailure errorResponse);

  void onDone();
}
