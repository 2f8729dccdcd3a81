/*
 * Base class for screen navigation that tracks the current section as a string resource id, looked
 * up from fragment tags or back stack entry names; subclasses supply the fragments and open
 * sections by integer tag.
 */
package ralrotra.it.miny;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ralrotra.common.ui.ULog;

public abstract class AppRouter {

    private static final String TAG = "AppRouter";
    /**
     * Static, so shared by all router instances.
     */
    protected static int currentSection;

    public abstract Fragment getFragmentByTag(int tag);

    public void onResumeFragments(FragmentActivity fa, int fragmentContainerRes) {
        try {
            String fragName = fa.getSupportFragmentManager().findFragmentById(fragmentContainerRes).getTag();
            // getIdentifier returns 0 for unknown names, which leaves currentSection unchanged;
            // any exception is ignored as well.
            int resId = fa.getResources().getIdentifier(fragName, "string", fa.getPackageName());
            if (resId != 0) {
                currentSection = resId;
            }
            ULog.d(TAG, String.valueOf(currentSection));
        } catch (Exception e) {
        }
    }

    public void onBackPressed(FragmentActivity fa) {
        if (fa.getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            fa.finish();
        } else {
            // The entry at count minus 2 is the one shown after the pop; with 3 entries, that is
            // index 1.
            String fragName = fa.getSupportFragmentManager().getBackStackEntryAt(fa.getSupportFragmentManager().getBackStackEntryCount() - 2).getName();
            currentSection = fa.getResources().getIdentifier(fragName, "string", fa.getPackageName());
            ULog.d(TAG, String.valueOf(currentSection));
        }
    }

    public void openSectionByTag(Context context, int tag) {
        openSectionByTag(context, tag, null);
    }

    public void openSectionByTag(Context context, String tag, Bundle params) {
        // Integer.valueOf throws NumberFormatException for non-numeric tags.
        openSectionByTag(context, Integer.valueOf(tag), params);
    }

    public abstract void openSectionByTag(Context context, int tag, Bundle params);

}
