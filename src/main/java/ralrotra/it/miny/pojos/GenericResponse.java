/*
 * Wraps every server answer; status tells success, data holds the payload and error the message.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The envelope of every server answer: {status, data, error}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericResponse {

    /**
     * Stays false when the key is missing, so an answer without status reads as a failure.
     */
    private boolean status;
    /**
     * Declared as Object, so Jackson fills it with maps, lists or scalars, and callers convert it
     * to a concrete type afterwards.
     */
    private Object data;
    private String error;

    public GenericResponse() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
