/*
 * Remote call that sends one TelemetryData record through the connected TelemetryService and then
 * completes the caller's task.
 */
package telemetry.client;

import android.os.RemoteException;

import remote.RemoteCall;

import serviceclient.BaseServiceClient;
import serviceclient.TelemetryData;

import tasks.ResultTaskSource;

public final class TelemetryRecordTask implements RemoteCall {

  public final TelemetryData telemetry;
  public TelemetryRecordTask(TelemetryData telemetry) {
    this.telemetry = telemetry;
  }

  /**
   * The client must be a TelemetryService whose interface is a TelemetryServiceProxy. A
   * RemoteException from logTelemetry propagates before setResult, so the task completes with null
   * only after the record was handed over.
   */
  @Override
  public final void accept(Object client, Object taskCompletionSource)
      throws RemoteException {
    TelemetryData clientTelemetry = telemetry;
    BaseServiceClient service = (TelemetryService) client;
    ResultTaskSource source = (ResultTaskSource) taskCompletionSource;
    int requestVersion = TelemetryClient.REQUEST_VERSION;
    ((TelemetryServiceProxy) service.getService()).logTelemetry(clientTelemetry);
    source.setResult(null);
  }
}
