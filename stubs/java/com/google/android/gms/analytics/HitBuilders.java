// Stand-in for Google Analytics (com.google.android.gms.analytics): builds hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * These builders have only the setters shown; the library's builders also inherit shared ones from
 * a HitBuilder base, such as custom dimensions, which this stub lacks.
 */
public class HitBuilders {

	public static class ScreenViewBuilder {
		private final Map<String, String> params = new HashMap<>();

		public ScreenViewBuilder() {
			params.put("&t", "screenview");
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> params = new HashMap<>();

		public EventBuilder() {
			params.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			params.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class SocialBuilder {
		private final Map<String, String> params = new HashMap<>();

		public SocialBuilder() {
			params.put("&t", "social");
		}

		public SocialBuilder setNetwork(String network) {
			params.put("&sn", network);
			return this;
		}

		public SocialBuilder setAction(String action) {
			params.put("&sa", action);
			return this;
		}

		public SocialBuilder setTarget(String target) {
			params.put("&st", target);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}
}
