package ralrotra.common.net;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request: the URL (parameters already appended), the body, the verb and any extra
 * headers. Serializable for intents, and a bean for Jackson so queues can be saved as JSON.
 */
public class SimpleJSONRequest implements Serializable {

	private URL url;
	private String data;
	private String verb;
	/**
	 * Keeps the given map itself, not a copy.
	 */
	private Map<String, String> customHeaders;

	/**
	 * The no-arg constructor and the setters let Jackson rebuild a saved request.
	 */
	public SimpleJSONRequest() {
	}

	public SimpleJSONRequest(URL url, String data, String verb, Map<String, String> customHeaders) {
		this.url = url;
		this.data = data;
		this.verb = verb;
		this.customHeaders = customHeaders;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public Map<String, String> getCustomHeaders() {
		return customHeaders;
	}

	public void setCustomHeaders(Map<String, String> customHeaders) {
		this.customHeaders = customHeaders;
	}

	/**
	 * Two requests are the same when URL text, verb and body match. Headers are left out, since
	 * some of them (the timestamp) change on every request; URL.equals is avoided because it
	 * resolves host names.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SimpleJSONRequest))
			return false;
		SimpleJSONRequest other = (SimpleJSONRequest) o;
		return same(urlText(), other.urlText()) && same(verb, other.verb) && same(data, other.data);
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal requests hash alike. Changing url,
		// verb or data after the request is in a hash set makes it unfindable.
		int result = urlText() != null ? urlText().hashCode() : 0;
		result = 31 * result + (verb != null ? verb.hashCode() : 0);
		result = 31 * result + (data != null ? data.hashCode() : 0);
		return result;
	}

	private String urlText() {
		return url != null ? url.toString() : null;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
