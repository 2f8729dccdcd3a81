/*
 * Serializable holder for a generic pass's primary, secondary, auxiliary and back field groups.
 * Each group is a list of string-to-string maps with a getter and a setter. Jackson's
 * ignoreUnknown lets decoding skip properties without a matching field, such as header fields.
 */
package ralrotra.common.passbook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Generic implements Serializable{
	/**
	 * Groups absent from the decoded JSON stay null, not empty.
	 */
	List<Map<String, String>> secondaryFields, auxiliaryFields, backFields;
	List<Map<String, String>> primaryFields;

	public List<Map<String, String>> getPrimaryFields() {
		return primaryFields;
	}

	public void setPrimaryFields(List<Map<String, String>> primaryFields) {
		this.primaryFields = primaryFields;
	}

	public List<Map<String, String>> getSecondaryFields() {
		return secondaryFields;
	}

	public void setSecondaryFields(List<Map<String, String>> secondaryFields) {
		this.secondaryFields = secondaryFields;
	}

	public List<Map<String, String>> getAuxiliaryFields() {
		return auxiliaryFields;
	}

	public void setAuxiliaryFields(List<Map<String, String>> auxiliaryFields) {
		this.auxiliaryFields = auxiliaryFields;
	}

	public List<Map<String, String>> getBackFields() {
		return backFields;
	}

	public void setBackFields(List<Map<String, String>> backFields) {
		this.backFields = backFields;
	}
}
