/*
 * Creates the TelemetryService connection for the telemetry Api, passing the looper, settings and
 * callbacks through unchanged.
 */
package telemetry.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import remote.ConnectionCallbacks;
import remote.ConnectionFailedListener;

import serviceclient.ClientSettings;
import serviceclient.TelemetryLoggingOptions;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
    Object obj, ConnectionCallbacks apiCallback, ConnectionFailedListener connectionFailedListener) {
    // The options object must be a TelemetryLoggingOptions; any other type fails here with
    // ClassCastException.
    TelemetryLoggingOptions setting = (TelemetryLoggingOptions) obj;
    return new TelemetryService(context, looper, clientSettings, setting, apiCallback, connectionFailedListener);
  }
}
