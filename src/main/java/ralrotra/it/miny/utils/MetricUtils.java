package ralrotra.it.miny.utils;

import android.content.Context;

public class MetricUtils {

    /**
     * Converts dp to pixels for the screen density of the context.
     */
    public static float convertDpToPixel(Context context, float dp) {
        // 160 dpi is the baseline density, so 10 dp at 480 dpi gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
