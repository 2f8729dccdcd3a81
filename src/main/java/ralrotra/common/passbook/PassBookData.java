/*
 * Jackson fills these pass fields by name through the getter and setter pairs, and ignoreUnknown
 * skips every other pass.json key instead of failing the read. Java serialization of an instance
 * also needs Coupon and the map to be serializable.
 */
package ralrotra.common.passbook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * The part of a pass.json that PassBook shows. Colors come as "rgb(r, g, b)"; barcode holds
 * "format", "message" and "messageEncoding".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PassBookData implements Serializable {
	/**
	 * Kept as the raw strings, for example "rgb(r, g, b)"; nothing in this class parses them.
	 */
	String backgroundColor, foregroundColor, labelColor;
	String logoText;
	Coupon coupon;
	/**
	 * Stays null when the pass has no barcode entry.
	 */
	Map<String, String> barcode;

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public String getLogoText() {
		return logoText;
	}

	public void setLogoText(String logoText) {
		this.logoText = logoText;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public Map<String, String> getBarcode() {
		return barcode;
	}

	public void setBarcode(Map<String, String> barcode) {
		this.barcode = barcode;
	}
}
