/*
 * Turns a parameter map into a URL on the traffic host, wraps it in a request and queues it on the
 * executor. When the request finishes, the anonymous listener calls onResponse with the endpoint
 * and event, or onError with the error text and event, so the caller learns which request and
 * which event finished. init must run before getInstance returns an instance. The base URL can be
 * replaced at any time and applies to later requests.
 */
package metrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import networking.request.HttpMethod;
import networking.request.HttpRequest;
import networking.request.HttpResponse;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;

public class TrafficApi {

	private static TrafficApi instance;
	private static String apiName = "Traffic2Api";
	private static String baseUrl = "https://img.metrics.example";
	private final RequestExecutor http;

	public enum Endpoint {
		START_SESSION("image.aspx"), PERF_EVENT("b.aspx"), PAGE_EVENTS("pageEvents.aspx");
		private final String text;
		Endpoint(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private TrafficApi(RequestExecutor http) {
		this.http = http;
	}

	public void request(HttpMethod method, Endpoint endpoint, Map<String, String> formParams, MetricsListener listener, MetricsError error, MetricEvent event) throws IOException {
		String endpoint_str = endpoint.toString();
		// All params go into the query string, and the request itself carries a null params map.
		String url = buildUrl(getBaseUrl(), endpoint_str, formParams);

		// formParams is passed as the headers map, so getHeaders writes the Cookie entry into that
		// same map after the URL has already been built.
		HttpRequest request = buildRequest(url, method, null, formParams, "application/x-www-form-urlencoded");
		final MetricsListener pListener = listener;
		final MetricsError pError = error;
		final Endpoint pEndpoint = endpoint;
		final MetricEvent pEvent = event;
		// The call returns at once; the final copies let the callback report the endpoint, error
		// and event of this particular request.
		http.enqueue(apiName, request, new ResponseListener() {
			@Override
			public void onFailure(HttpResponse response) {
				pListener.onError(pError.toString(), pEvent);
			}

			@Override
			public void onSuccess(HttpResponse response) {
				pListener.onResponse(pEndpoint, pEvent);

			}
		});

	}



	public static TrafficApi getInstance() {
		return instance;
	}

	/**
	 * Set from the app's traffic_host_override setting; the built-in host otherwise.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	private String getBaseUrl() {
		return baseUrl;

	}

	private HttpRequest buildRequest(final String url, final HttpMethod method, final Map<String, Object> params, final Map<String, String> headers, final String contentType) {
		return new HttpRequest() {
			@Override
			public String getURL() {
				return url;
			}

			@Override
			public HttpMethod getRequestMethod() {
				return method;
			}

			@Override
			public Map<String, Object> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// The cookie is rebuilt each time the headers are read, from the current visitor
				// id, so MetricsSession must be initialized by then.
				String visitor_id = MetricsSession.getInstance().getVisitorId();
				String cvgTag = "S_TOUCH=&pathway=" + visitor_id + "&V_DATE=&pc=0";
				headers.put("Cookie", "" + "traffic=; " + "pathway=" + urlEncode(visitor_id) + "; " + "visitor=vid=" + EventTelemetry.vid + "; "
						+ "fb_sessiontraffic=" + cvgTag + ";");
				return headers;
			}

			@Override
			public String getContentType() {
				return contentType;
			}
		};
	}


	private String urlEncode(String param) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// A failed encoding still yields a string rather than throwing.
			encoded = "Unable to encode: " + param;
		}
		return encoded;
	}

	private String buildUrl(String baseUrl, String endpoint, Map<String, String> params) {
		String url = baseUrl + "/" + endpoint;

		// Add query parameters
		if (params != null && params.size() > 0) {
			url += "?";
			Boolean continuation = false;
			for (String key : params.keySet()) {
				if (params.get(key) != null) {
					if (continuation) {
						url += "&";
					}
					url += urlEncode(key) + "=" + urlEncode(params.get(key));
					continuation = true;
				}
			}
		}
		return url;
	}

	public static void init(RequestExecutor http) {
		instance = new TrafficApi(http);
	}
}
