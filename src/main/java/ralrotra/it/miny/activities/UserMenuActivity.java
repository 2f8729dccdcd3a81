package ralrotra.it.miny.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.fragments.UserCoupons;

/**
 * This activity manages the sections that open from the user icon of the
 * Header. It derives directly from the {@link HeaderButtonsActivity}
 * <p>
 * It loads the required section fragment based on the extra provided by the
 * Router
 *
 */
public class UserMenuActivity extends HeaderButtonsActivity {
    private static final String TAG = "UserMenuActivity";
    private boolean userIsNotLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before any findViewById below.
        setContentView(R.layout.activity_detail);

        // Phones are locked to portrait. Tablets may rotate.
        if (!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userIsNotLogged = App.getData().getUser() == null;


        // On recreation the FragmentManager restores its fragments, so loading again would add a
        // duplicate entry.
        if (savedInstanceState == null)
            loadFragment(getIntent());

        // close section button
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // select user icon
        findViewById(R.id.btn_user).setSelected(true);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() still returns the intent that created the
        // activity.
        loadFragment(intent);
    }

    /**
     * Fragment loader based on intent extras.
     *
     * @param intent the intent with the extra to identify the requested fragment
     */
    private void loadFragment(Intent intent) {
        // A missing "type" or an unknown section closes the activity.
        if (intent.hasExtra("type")) {
            int fragTag = intent.getIntExtra("type", -1);
            Fragment selectedFragment = App.getRouter().getFragmentByTag(fragTag);

            if (fragTag == R.string.section_user_home) {
                // Remove all history, there cannot be user logged fragment before this fragment
                FragmentManager fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so the count stays fixed during the loop. Each
                // pass queues one pop. With 3 entries, 3 pops clear the stack.
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    fm.popBackStack();
                }
            } else if (fragTag == R.string.section_card) {
                // Remove all history, there cannot be user logged fragment before this fragment, except the user home fragment
                FragmentManager fm = getSupportFragmentManager();
                // Each non-home entry queues a pop of the top entry, not of entry j. For example,
                // with [user_home, coupons] one pop leaves user_home.
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    // Names are never null for entries added by this method, because
                    // addToBackStack below always gets a name.
                    if (!fm.getBackStackEntryAt(j).getName().equals(getString(R.string.section_user_home))) {
                        fm.popBackStack();
                    }
                }
            }
            if (selectedFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The full extras, including "type", become the fragment's arguments.
                selectedFragment.setArguments(intent.getExtras());

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.content_frame, selectedFragment, getString(fragTag));
                // The back-stack name equals the section string, which the section_card loop
                // compares against.
                transaction.addToBackStack(getString(fragTag));
                transaction.commit();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // normal handling
        App.getRouter().onResumeFragments(this, R.id.content_frame);
    }

    @Override
    public void onBackPressed() {

        // An open coupon preview is closed first and consumes the back press.
        try {
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserCoupons) {
                UserCoupons fragCoupons = ((UserCoupons) getSupportFragmentManager().findFragmentById(R.id.content_frame));
                if (fragCoupons.isShowingPreview()) {
                    fragCoupons.hidePreview();
                    return;
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, and normal back handling continues.
            ULog.e(TAG, e.getLocalizedMessage());
        }

        // back for router
        App.getRouter().onBackPressed(this);

        super.onBackPressed();
    }
}
