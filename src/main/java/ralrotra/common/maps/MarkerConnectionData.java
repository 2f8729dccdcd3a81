/*
 * Deprecated mutable holder that pairs a URL with a pacchetto string.
 */
package ralrotra.common.maps;

import java.net.URL;

/**
 * 
 * Gestisce URL e nome del pacchetto
 *
 */
@Deprecated
public class MarkerConnectionData {
	
	/**
	 * These fields are package-private, so classes in the same package can read them directly.
	 */
	URL url;
	String pacchetto;
	
	public MarkerConnectionData(URL url, String pacchetto){
		this.url=url;
		this.pacchetto=pacchetto;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getPacchetto() {
		return pacchetto;
	}

	public void setPacchetto(String pacchetto) {
		this.pacchetto = pacchetto;
	}
	
}
