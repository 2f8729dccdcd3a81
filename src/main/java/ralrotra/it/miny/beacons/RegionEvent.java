package ralrotra.it.miny.beacons;

/**
 * A beacon region event of the history: the region's major value and ENTER or LEAVE
 * (RegionMessageValidator). Stored as JSON, so it has a no-arg constructor and setters.
 */
public class RegionEvent {

    private int major;
    /**
     * Stays 0 when the stored JSON lacks it, and so does major.
     */
    private int event;

    public RegionEvent() {
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
