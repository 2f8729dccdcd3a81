/*
 * Shows a single fragment inside content_frame, chosen by the router from the intent's "type"
 * extra, with a back button and a portrait lock on phones. Unlike the checkout screen it replaces
 * the fragment without adding it to the back stack, so back leaves the activity once the router
 * has been told.
 */
package ralrotra.it.miny.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;

public class DetailActivity extends HeaderButtonsActivity {

    private static final String TAG = "DetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // back button
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager restores the fragment, so it is loaded only on a
        // fresh start.
        if (savedInstanceState == null) {
            hideError();
            loadFragment(getIntent());
        }
    }

    /**
     * Finishes when "type" is missing or the router has no fragment for it; the type value is also
     * a string resource, whose text tags the fragment.
     */
    private void loadFragment(Intent i) {
        if (!i.hasExtra("type")) {
            finish();
        } else {
            Fragment selectedFragment = App.getRouter().getFragmentByTag(i.getIntExtra("type", -1));
            if (selectedFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                selectedFragment.setArguments(i.getExtras());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.content_frame, selectedFragment, getString(i.getIntExtra("type", -1)));
                transaction.commit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideError();
        App.getRouter().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        hideError();
        App.getRouter().onResumeFragments(this, R.id.content_frame);
    }

}
