package auth.heartbeat;

import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;

import auth.error.ErrorResponse;
import auth.sso2.AuthResponse;

/**
 * Each outcome method gets the AuthResponse plus its own payload. onDone takes neither.
 */
public interface HeartbeatCallback {

  void onError(AuthResponse response, ErrorResponse errorResponse);

  void onSuccess2(AuthResponse response, GdmAuthSuccessResponsePostTokenHeartbeat gdmAuthSuccess);

  void onFailure2(AuthResponse response, ErrorResponse errorResponse);

  void onDone();
}
