/*
 * Logs telemetry through the Google Play services GoogleApi machinery. log wraps the data in a
 * TelemetryRecordTask, which runs against the TelemetryService that TelemetryClientBuilder creates
 * from the options given here.
 */
package telemetry.client;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

import features.TelemetryFeatures;

import serviceclient.TelemetryData;
import serviceclient.TelemetryLoggingClient;
import serviceclient.TelemetryLoggingOptions;

import tasks.ResultTask;

public final class TelemetryClient extends GoogleApi implements TelemetryLoggingClient {

  private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();

  private static final Api.AbstractClientBuilder CLIENT_BUILDER = new TelemetryClientBuilder();
  public static final int REQUEST_VERSION = 0;

  /**
   * Static fields initialize in declaration order, so the builder and key above must stay declared
   * first or this Api would receive nulls.
   */
  private static final Api TELEMETRY_API = new Api(
    "ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

  public TelemetryClient(Context context, TelemetryLoggingOptions settings) {
    super(context, TELEMETRY_API, settings, GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final ResultTask<Void> log(TelemetryData telemetry) {
    TaskApiCall.Builder taskApiBuilder = TaskApiCall.builder();
    taskApiBuilder.setFeatures(TelemetryFeatures.CALL_FEATURES);
    taskApiBuilder.setAutoResolveMissingFeatures(false);
    taskApiBuilder.run(new TelemetryRecordTask(telemetry));
    // The built call is handed to f, and the resulting task is returned to the caller.
    return f(taskApiBuilder.build());
  }
}
