// Stand-in for the Android support library's AppCompatActivity (android.support.v7.app): a FragmentActivity; the framework Activity has all that callers use.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity, unlike the library's support action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
