package metrics;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * What every traffic request carries: the site set by Metrics.initialize, the device and visitor
 * ids set by initializeWithDeviceId, and the names of the request parameters and their fixed
 * values. toString gives the text that is sent.
 */
public class EventTelemetry {
	static String siteName;
	static String deviceId;
	static String vid;
	static String nativeAppName;

	/**
	 * The same device id always gives the same visitor id.
	 */
	static String toVid(String deviceId) {
		return UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString();
	}

	enum Param {
		CORRID("corrid"), CVG("cvg"), SHOPPERID("shopperid"), EVENT_ID("eventId"), EVENTTYPE("eventtype"),
		PAGE("page"), SITENAME("sitename"), USRIN("usrin");
		private final String text;
		Param(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	enum Value {
		LOAD("load"), ROOT("/");
		private final String text;
		Value(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
