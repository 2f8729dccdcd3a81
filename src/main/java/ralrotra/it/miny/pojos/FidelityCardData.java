package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fidelity card; id is the barcode content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FidelityCardData {

    private String id;
    private int points;
    /**
     * Kept as the server string and not parsed here.
     */
    private String date_upd;

    public FidelityCardData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDate_upd() {
        return date_upd;
    }

    public void setDate_upd(String date_upd) {
        this.date_upd = date_upd;
    }

    /**
     * A card is valid when it has a code; it is computed, so a "valid" key is not read back.
     */
    public boolean isValid() {
        // Both null and "" count as no card, so either returns false.
        return id != null && id.length() > 0;
    }
}
