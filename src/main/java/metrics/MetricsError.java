/*
 * Lists the errors a traffic request can report; toString gives the text, which Metrics.onError
 * compares to decide whether a page event is resent.
 */
package metrics;

public enum MetricsError {
	NotInitialized("Library should be initialized before calling any methods", -1900),
	FailedImageRequest("Error calling image.aspx", -1901),
	FailedPageRequest("Error calling pageEvents.aspx", -1902),
	FailedPerfRequest("Error calling b.aspx", -1903);

	private final String text;

	private final int code;

	MetricsError(String text, int code) {
		this.text = text;
		this.code = code;
	}

	@Override
	public String toString() {
		return text;
	}
}
