package metrics;

/**
 * Callback for traffic requests. onResponse gets the event that was sent, which is null for
 * session start, and onError gets the error message and that event.
 */
public interface MetricsListener {
	public void onResponse(TrafficApi.Endpoint responseType, MetricEvent event);
	public void onError(String responseType, MetricEvent event);
}
