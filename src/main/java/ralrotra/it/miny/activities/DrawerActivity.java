/*
 * Hosts the app's navigation drawer and main content frame, and decides at start whether to show
 * the permission screen before loading data. Once permissions are settled, categories are fetched,
 * the drawer list is built from them plus fixed sections, the home section is opened and, on a
 * fresh start, an auto-login is tried. A failed category load shows a retry overlay and sets an
 * error flag that onResumeFragments reads to keep the overlay up. Later intents can rebuild the
 * drawer around a requested category id and swap the content fragment chosen by an integer type
 * extra.
 */
package ralrotra.it.miny.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.KeyboardHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.PrimaryMenuAdapter;
import ralrotra.it.miny.listeners.CategoriesLoaderListener;
import ralrotra.it.miny.listeners.NewsLoaderListener;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.pojos.News;

/**
 * The drawer fields are assigned only after categories load, so code that may run before that,
 * such as back presses and intent handling, checks mDrawerLayout for null.
 */
public class DrawerActivity extends HeaderButtonsActivity {

    private static final String TAG = "DrawerActivity";
    public static final String PERMISSIONS = "permissions";


    private DrawerLayout mDrawerLayout;

    private ListView mPrimaryMenu;

    private PrimaryMenuAdapter mPrimaryMenuAdapter;

    private View mPreloader;

    /**
     * Position of the checked drawer row, or -1 when none is checked; reset to -1 each time the
     * menu is rebuilt.
     */
    private int mCurrentPrimarySelection = -1;

    /**
     * True only when the activity starts without saved state; it forces a fresh category download
     * and gates the auto-login.
     */
    private boolean mForceUpdate = true;

    /**
     * Set by blockerError and cleared by onAllDataLoaded, so the error overlay survives a pause
     * and resume.
     */
    private boolean mGotError = false;

    private boolean mComingFromPush = false;

    private String recipeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "onCreate");
        Intent intent = getIntent();
        ULog.d("PUSH", intent.toString());
        setContentView(R.layout.activity_main);
        // Phones are locked to portrait; only tablet layouts may rotate and so be recreated with
        // saved state.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A recreated activity (savedInstanceState not null) reuses cached categories and skips
        // auto-login in onAllDataLoaded.
        mForceUpdate = savedInstanceState == null;

        mPreloader = findViewById(R.id.preloader);

        // First run: if permissions are missing, the flag is stored before launching the
        // permission screen so it is not offered again automatically; otherwise data loading
        // starts at once. Later runs reopen the screen only when the intent carries
        // PERMISSIONS=true and permissions are still missing, and otherwise start the radar only
        // if canIStartNearITRadar allows it.
        if (!App.getData().arePermissionsAlreadyShown()) {
            if (!arePermissionsGranted(this)) {
                App.getData().setPermissionsShown();
                startPermissionActivity();
            } else {
                afterPermissionsGranted();
            }
        } else {
            if (intent.getExtras() != null && intent.getExtras().getBoolean(PERMISSIONS, false)) {
                ULog.e("DrawerActivity", "Got permissions");
                if (!arePermissionsGranted(this)) {
                    startPermissionActivity();
                } else {
                    afterPermissionsGranted();
                }
            } else if (!canIStartNearITRadar(this)) {
                afterPermissionNotGranted();
            } else {
                afterPermissionsGranted();
            }
        }

        // Runs for every creation path, even when the permission screen was just started.
        handleNearItIntent(intent);

    }

    @Override
    public void afterPermissionsGranted() {
        // The radar is started before the drawer data request, and only on the granted path; the
        // denied path loads the same data without it.
        App.getNearItManager().startRadar();
        getDrawerDataAndAutologin();
    }

    @Override
    public void afterPermissionNotGranted() {
        getDrawerDataAndAutologin();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ULog.d(TAG, "newIntent");
        handleNearItIntent(intent);

        // Unlike onCreate, a granted result here does not reload the drawer, because the activity
        // already ran its start-up flow.
        if (intent.getExtras() != null && intent.getExtras().getBoolean(PERMISSIONS, false)) {
            ULog.e("DrawerActivity", "Got permissions");
            if (!arePermissionsGranted(this)) {
                startPermissionActivity();
            }
        }

        // A stored nextAction suppresses all menu and fragment handling for this intent; only the
        // recipe id and permission checks above still run.
        String actionString = getSharedPreferences("miny", Context.MODE_PRIVATE).getString("nextAction", null);

        ULog.d("PUSH", "onNewIntent");

        if (actionString == null) {
            if (intent.hasExtra("menu_item")) {
                final String searched = intent.getStringExtra("menu_item");
                // Cached categories are requested (no forced update); loadFragment below is called
                // right after this request without waiting for the listener.
                App.getData().getCategories(false, new CategoriesLoaderListener() {
                    @Override
                    public void onDataLoaded(List<Category> categories) {
                        boolean found = false;
                        Category foundCategory = null, foundSubCategory = null, foundSubSubCategory = null;

                        // Look for the requested id across up to three category levels
                        for (int i = 0; i < categories.size(); i++) {
                            Category currentCategory = categories.get(i);
                            // The loops do not stop on a match, so if an id occurs more than once
                            // the last one visited wins. foundCategory is always the top-level
                            // ancestor, and foundSubCategory the second-level ancestor when the
                            // match is deeper.
                            if (currentCategory.getId().equals(searched)) {
                                foundCategory = categories.get(i);
                                found = true;
                            } else if (currentCategory.getCategories() != null) {
                                for (int j = 0; j < currentCategory.getCategories().size(); j++) {
                                    Category currentSubCategory = currentCategory.getCategories().get(j);
                                    if (currentSubCategory.getId().equals(searched)) {
                                        foundCategory = currentCategory;
                                        foundSubCategory = currentSubCategory;
                                        found = true;
                                    } else if (currentSubCategory.getCategories() != null) {
                                        for (int k = 0; k < currentSubCategory.getCategories().size(); k++) {
                                            Category currentSubSubCategory = currentSubCategory.getCategories().get(k);
                                            if (currentSubSubCategory.getId().equals(searched)) {
                                                foundCategory = currentCategory;
                                                foundSubCategory = currentSubCategory;
                                                foundSubSubCategory = currentSubSubCategory;
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (found) {
                            // The drawer is rebuilt from the freshly loaded categories before the
                            // optional openDrawer call, because mDrawerLayout is assigned in
                            // initDrawer and the menu list is replaced by buildDrawerMenu. No menu
                            // is there yet when the categories never loaded at start.
                            mPrimaryMenu = null;
                            if (mPrimaryMenuAdapter != null)
                                mPrimaryMenuAdapter.clear();
                            mPrimaryMenuAdapter = null;
                            initDrawer();
                            buildDrawerMenu(categories);

                            boolean openDrawer = true;

                            // The drawer stays closed when the match is a leaf. Example: a match
                            // at the third level always closes it; a top-level match with children
                            // opens it; a second-level match opens it only if that subcategory has
                            // its own children.
                            if (foundSubSubCategory != null ||
                                    (foundCategory != null && foundCategory.getCategories() == null) ||
                                    (foundSubCategory != null && foundSubCategory.getCategories() == null)) {
                                openDrawer = false;
                            }

                            if (openDrawer) {
                                mDrawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }

                    }

                    @Override
                    public void onLoadingError(String error) {
                        ULog.e(TAG, error);
                    }
                });
            }
            ULog.d("PUSH", "loadFragment getting called next");
            loadFragment(intent);
        }


    }

    /**
     * recipeId is overwritten only when the extra is present, so an earlier value is kept for
     * intents without it.
     */
    private void handleNearItIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null &&
                intent.getExtras().containsKey("recipe_id")) {
            recipeId = intent.getExtras().getString("recipe_id");
            ULog.e("DrawerActivity", "Got recipe id");
        }
    }

    /**
     * Safe to call more than once: each call re-reads the layout and replaces the button click
     * listener and the single drawer listener rather than adding new ones.
     */
    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the drawer from the start edge, so it closes when open and
                // opens when closed.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard whenever the drawer finishes opening, using the menu
                // button's view.
                KeyboardHelper.close(findViewById(R.id.btn_menu));
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    private void getDrawerDataAndAutologin() {
        // Shared by first start and the retry button; success builds the menu and finishes
        // start-up, any failure shows the blocking offline error.
        App.getData().getCategories(mForceUpdate, new CategoriesLoaderListener() {
            @Override
            public void onDataLoaded(List<Category> categories) {
                ULog.logEncodedValue("Categories", categories);
                buildDrawerMenu(categories);
                onAllDataLoaded();
            }

            @Override
            public void onLoadingError(String error) {
                ULog.d(TAG, error);
                blockerError();
            }
        });
    }

    /**
     * Section ids are resource ids turned into strings, so the click handler below identifies
     * fixed entries by comparing against the same String.valueOf values.
     */
    private void buildDrawerMenu(List<Category> categories) {
        // The rebuilt list may differ in order from the previous one, so the old checked position
        // no longer applies.
        mCurrentPrimarySelection = -1;
        // A new list is built so the fixed entries are appended without changing the caller's
        // category list; the loaded categories come first, then promo, store search, pros and
        // customer service.
        final List<Category> sections = new ArrayList<Category>();
        sections.addAll(categories);
        sections.add(Category.buildCustomerServiceSubCategory(String.valueOf(R.string.section_promo), getString(R.string.promo_drawer)));
        sections.add(new Category(String.valueOf(R.string.section_store_search), getString(R.string.store_search), true));
        sections.add(new Category(String.valueOf(R.string.section_pros), getString(R.string.pros), true));

        List<Category> customerServiceSubcategories = new ArrayList<Category>();
        customerServiceSubcategories.add(Category.buildCustomerServiceSubCategory(String.valueOf(R.string.section_customer_shipping), getString(R.string.customer_shipping), getString(R.string.customer_service_shipping)));
        customerServiceSubcategories.add(Category.buildCustomerServiceSubCategory(String.valueOf(R.string.section_customer_privacy), getString(R.string.customer_privacy), getString(R.string.customer_service_privacy_policy)));
        customerServiceSubcategories.add(Category.buildCustomerServiceSubCategory(String.valueOf(R.string.section_customer_sell), getString(R.string.customer_sell), getString(R.string.customer_service_terms_of_sale)));
        customerServiceSubcategories.add(Category.buildCustomerServiceSubCategory(String.valueOf(R.string.section_contact), getString(R.string.contact)));

        // Customer service is the only fixed entry with children, so clicking it opens a second
        // level like a loaded category with subcategories.
        sections.add(new Category(customerServiceSubcategories, String.valueOf(R.string.section_customer_service), getString(R.string.customer_service_label), getString(R.string.customer_service_image), false, true));

        mPrimaryMenuAdapter = new PrimaryMenuAdapter(this, R.layout.primary_menu_item, sections);
        mPrimaryMenu = (ListView) findViewById(R.id.primary_menu_list);
        mPrimaryMenu.setAdapter(mPrimaryMenuAdapter);
        mPrimaryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Promo opens the first news item; with an empty or null list nothing opens and
                // the drawer stays open, while a load error only closes the drawer.
                if (sections.get(position).getId().equals(String.valueOf(R.string.section_promo))) {
                    App.getData().getNews(false, new NewsLoaderListener() {
                        @Override
                        public void onDataLoaded(List<News> newses) {
                            // isFinishing guards against routing from a callback that arrives
                            // after the activity began to close.
                            if (!isFinishing() && newses != null && newses.size() > 0) {
                                App.getRouter().openNewsDetail(DrawerActivity.this, newses.get(0));
                                if (mDrawerLayout != null) {
                                    mDrawerLayout.closeDrawers();
                                }
                            }
                        }

                        @Override
                        public void onLoadingError(String error) {
                            if (!isFinishing()) {
                                if (mDrawerLayout != null) {
                                    mDrawerLayout.closeDrawers();
                                }
                            }
                        }
                    });
                } else {
                    // Static sections are routed on every click and are never toggled off.
                    if (sections.get(position).isStatic()) {
                        App.getRouter().openSectionByTag(DrawerActivity.this, sections.get(position).getId(), null);
                        mCurrentPrimarySelection = position;
                    } else {
                        // Clicking the checked non-static row again clears the check and routes
                        // nowhere; any other row becomes the selection, opening a second level
                        // when it has subcategories and a product list otherwise.
                        if (mCurrentPrimarySelection == position) {
                            mCurrentPrimarySelection = -1;
                            ((ListView) parent).setItemChecked(position, false);
                        } else {
                            mCurrentPrimarySelection = position;
                            if (sections.get(position) != null) {
                                if (sections.get(position).getCategories() != null &&
                                        sections.get(position).getCategories().size() > 0) {
                                    App.getRouter().openCategorySecondLevel(DrawerActivity.this, sections.get(position));
                                } else {
                                    App.getRouter().openProductCategory(DrawerActivity.this, sections.get(position).getId());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The retry button hides the overlay and shows the preloader again before reloading, and the
     * preloader is hidden here so it does not cover the error.
     */
    private void blockerError() {
        showError(R.string.offline_error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                mPreloader.setVisibility(View.VISIBLE);
                getDrawerDataAndAutologin();
            }
        });
        mPreloader.setVisibility(View.INVISIBLE);
        mGotError = true;
    }

    /**
     * initDrawer runs only after the menu is built, so the button and drawer listeners exist only
     * once data has loaded.
     */
    private void onAllDataLoaded() {
        mPreloader.setVisibility(View.INVISIBLE);
        mGotError = false;
        initDrawer();
        App.getRouter().openSectionByTag(this, R.string.section_home);
        if (mForceUpdate) {
            // The listener ignores success; on error a toast appears unless the message is null or
            // equals NO_PREVIOUS_LOGIN_DATA, so a user who never logged in sees nothing.
            MinyLoginHelper.autoLogin(this, new JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    // Nothing to do
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    if (errorMsg != null && !errorMsg.equals("NO_PREVIOUS_LOGIN_DATA")) {
                        UToast.show(DrawerActivity.this, R.string.autologin_error);
                    }
                }
            });
        }

    }

    /**
     * Intents without a type extra leave the current content untouched.
     */
    private void loadFragment(Intent intent) {
        if (intent.hasExtra("type")) {
            hideError();
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
            // The type extra is a string resource id that is resolved both to pick the fragment
            // and to name its tag and back-stack entry; a missing extra gives -1.
            int fragTag = intent.getIntExtra("type", -1);
            Fragment selectedFragment = App.getRouter().getFragmentByTag(fragTag);
            // When the router has no fragment for the tag, the activity finishes instead of
            // showing empty content.
            if (selectedFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The whole intent extras bundle becomes the fragment's arguments, including the
                // type key itself.
                selectedFragment.setArguments(intent.getExtras());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.content_frame, selectedFragment, getString(fragTag));
                transaction.addToBackStack(getString(fragTag));
                transaction.commit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideError();
        // An open drawer absorbs the first back press; only after it is closed does the router and
        // default back handling run.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            // The router is told first, before super pops the back stack or finishes the activity.
            App.getRouter().onBackPressed(this);
            super.onBackPressed();
        }
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Re-shows the offline overlay after a pause if the last load failed, otherwise makes sure
        // it is hidden before the router resumes the content frame.
        if (mGotError) {
            blockerError();
        } else {
            hideError();
        }
        App.getRouter().onResumeFragments(this, R.id.content_frame);
    }


}
