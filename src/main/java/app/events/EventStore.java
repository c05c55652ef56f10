/*
 * Contract for a closeable store of encoded events grouped by Thread. It persists and loads
 * batches, removes or deletes stored events, cleans up, and tracks a next call time for each
 * thread as milliseconds since the epoch.
 */
package app.events;

import app.transport.EncodedEvent;
import app.transport.Thread;

import java.io.Closeable;

public interface EventStore extends Closeable {
  StoredEvent persist(Thread thread, EncodedEvent event);

  Iterable<StoredEvent> loadBatch(Thread thread);

  boolean hasPendingEvents(Thread thread);

  Iterable<Thread> loadAllTargets();

  void removeEvents(Iterable<StoredEvent> events);

  void deleteEvents(Iterable<StoredEvent> events);

  int cleanUp();

  long getNextCallTime(Thread thread);

  void recordNextCallTime(Thread thread, long msSinceEpochAtNextFlushAttempt);
}
