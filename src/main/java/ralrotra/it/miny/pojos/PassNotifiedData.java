/*
 * Serializable holder for a single string value, notified, read and written through its getter and
 * setter.
 */
package ralrotra.it.miny.pojos;

import java.io.Serializable;

public class PassNotifiedData implements Serializable {

    private String notified;

    public String getNotified() {
        return notified;
    }

    public void setNotified(String notified) {
        this.notified = notified;
    }

}
