package networking.request;

import app.util2.DateUtils;

/**
 * Holds a server-based time reading whose updates are governed by a global sync policy.
 */
public class ServerTimeClock {
    public static SyncPolicy syncPolicy = SyncPolicy.NEVER; // default
    /**
     * -1 marks "never synced"; isServerTimeSet relies on this sentinel.
     */
    private static long serverTime = -1;
    private static long localTimeAtSync;

    public enum SyncPolicy {
        EVERY_REQUEST,
        SERVER_TIME_NOT_SET,
        NEVER
    }

    public static boolean isServerTimeSet() {
        return serverTime != -1;
    }

    /**
     * Updates the current real time, based on the server time.
     * The offset & latency parameters are only relevant when the policy is EVERY_REQUEST or
     * when the policy is SERVER_TIME_NOT_SET and the servertime is not already set.
     * @param serverTimeUTCMillis the epoch time from the server.
     * @param latencyMillis the roundtrip time for a request-response cycle
     *                      between the client and server.
     */
    public static void syncServerTime(final long serverTimeUTCMillis, final long latencyMillis) {
        // With the default NEVER policy every call returns without changing anything.
        if (syncPolicy == SyncPolicy.NEVER)
            return;
        if (syncPolicy == SyncPolicy.EVERY_REQUEST
         || (syncPolicy == SyncPolicy.SERVER_TIME_NOT_SET && !isServerTimeSet())) {
            // Half the round trip is added, assuming symmetric latency: server time 1,000,000 with
            // 200 ms latency stores 1,000,100.
            serverTime = serverTimeUTCMillis + (latencyMillis / 2);
            localTimeAtSync = DateUtils.now().getTime();
        }
    }
}
