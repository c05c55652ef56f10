/*
 * Binder-backed client for the telemetry service. It supplies the descriptor and start action used
 * to bind, sends the logging options as request extras, and wraps the returned IBinder in the
 * TelemetryServiceProxy that TelemetryRecordTask calls.
 */
package telemetry.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.common.Feature;

import features.TelemetryFeatures;

import remote.ConnectionCallbacks;
import remote.ConnectionFailedListener;

import serviceclient.ClientSettings;
import serviceclient.ServiceClient;
import serviceclient.TelemetryLoggingOptions;

public final class TelemetryService extends ServiceClient {
  private final TelemetryLoggingOptions clientSettings;

  public TelemetryService(Context context, Looper looper, ClientSettings settings,
      TelemetryLoggingOptions clientSettings, ConnectionCallbacks clientConnectionCallbacks,
      ConnectionFailedListener connectionFailedCallbacks) {
    super(context, looper, 270, settings, clientConnectionCallbacks,
        connectionFailedCallbacks);
    this.clientSettings = clientSettings;
  }

  /**
   * The options travel to the service as a Bundle in the connection request.
   */
  @Override
  protected final Bundle getServiceRequestExtras() {
    return clientSettings.toBundle();
  }

  /**
   * Returns null for a null binder. For an in-process binder, queryLocalInterface returns the
   * local object, which is reused if it is already a TelemetryServiceProxy; otherwise calls go
   * through a new proxy over the binder. The descriptor queried here matches getServiceDescriptor.
   */
  @Override
  protected final IInterface createServiceInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface =
        iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
    return (queryLocalInterface instanceof TelemetryServiceProxy)
        ? (TelemetryServiceProxy) queryLocalInterface
        : new TelemetryServiceProxy(iBinder);
  }

  @Override
  public final Feature[] getApiFeatures() {
    return TelemetryFeatures.API_FEATURES;
  }

  @Override
  protected final String getServiceDescriptor() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  protected final boolean usesDynamicLookup() {
    return true;
  }

  @Override
  public final int getMinApkVersion() {
    return 203400000;
  }
}
