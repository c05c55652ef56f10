/*
 * Contract for a component that schedules uploads by uptime, priority and backend name, flushes on
 * demand and reports its status.
 */
package app.events;

import app.metrics.RecorderStatus;
import app.metrics.Upload;

public interface EventRecorder {
  void scheduleUpload(long uptimeMillis, Upload.Priority priority,
                      String backendName);

  void flush();

  RecorderStatus getStatus();
}
