/*
 * Keeps a history of region events, each with a major value and an event type (LEAVE 0, ENTER 1).
 * The history is stored as JSON under "history" in the private "miny" preferences. It is loaded
 * once in the constructor; saveToMemory writes back the whole list, and findPrevEvent looks up an
 * event by major and type.
 */
package ralrotra.it.miny.beacons;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import ralrotra.common.data.JSON;
import ralrotra.common.ui.ULog;

public class RegionMessageValidator {

    public static final int LEAVE = 0;
    public static final int ENTER = 1;
    private static final String HISTORY = "history";

    ArrayList<RegionEvent> events = new ArrayList<>();

    private String TAG = "RegionMessageValidator";
    Context context;
    private final SharedPreferences sp;

    public RegionMessageValidator(Context c) {
        context = c;
        sp = context.getSharedPreferences("miny", Context.MODE_PRIVATE);
        // Replaces the empty initial list with the decoded one. If decoding throws, events becomes
        // null.
        events = loadFromMemory();
    }

    private ArrayList<RegionEvent> loadFromMemory() {
        String s = sp.getString(HISTORY, null);

        ULog.d(TAG, "String to load: " + s);
        try {
            // Assigns the field directly as well as returning the list.
            events = (ArrayList<RegionEvent>) JSON.decodeList(s, RegionEvent.class);
            return events;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void saveToMemory() {
        String s = null;
        try {
            s = JSON.encode(events);
            ULog.d(TAG, "Stringa da salvare: " + s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit writes synchronously. If encoding threw, null is stored under the key.
        sp.edit().putString(HISTORY, s).commit();
    }

    /**
     * Returns the first event in list order that matches both major and type. It returns null when
     * nothing matches or the history is null.
     */
    private RegionEvent findPrevEvent(int major, int event) {
        if (events != null) {
            for (RegionEvent e : events) {
                if (e.getEvent() == event && e.getMajor() == major)
                    return e;
            }
        }
        return null;
    }


}
