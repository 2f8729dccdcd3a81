/*
 * Collects a second set of profile details after registration: birth date, city, gender, job,
 * favourite product and favourite colour. When the view is created, the choice lists are fetched
 * through App.getData(), and each spinner writes the id of its chosen entry into its own
 * StringBuilder, which stays empty while the leading prompt entry is chosen. The send button
 * validates those builders and the city field in a fixed order, posts the answers as JSON to the
 * "otherinfo" endpoint and, on success, opens the section named by the "redirect" argument before
 * finishing the activity. The skip button posts a skip flag and leaves the same way without
 * waiting for a reply.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.FormHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.FavouriteColorsAdapter;
import ralrotra.it.miny.adapters.StandardSpinnerAdapter;
import ralrotra.it.miny.listeners.RegisterOptionalInfoLoaderListener;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.FavouriteColor;
import ralrotra.it.miny.pojos.NameId;
import ralrotra.it.miny.pojos.RegisterOptionalInfo;
import ralrotra.it.miny.pojos.RegisterOptionalRequest;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Register Optional data
 *
 */
public class RegisterOptional extends MiNyBaseFragment {
    private static final String TAG = "RegisterOptionalData";

    /**
     * Sentinel for a missing "redirect" argument; while mRedirectTo holds it, leaving the screen
     * only finishes the activity and opens no other section.
     */
    private static final int NO_REDIRECT = -999;

    private int mRedirectTo;
    private DatePicker mBirthDateInput;
    private EditText mCityInput;
    private Spinner mGenderInput;
    private Spinner mJobInput;
    private Spinner mProductInput;
    private Spinner mColorInput;
    /**
     * Each builder holds the id of the entry chosen in its spinner, or is empty while nothing real
     * is chosen. The spinner listeners rewrite them in place, which is why mutable builders are
     * passed around rather than strings, and checkFields and the request read them.
     */
    private StringBuilder mSelectedGender;
    private StringBuilder mSelectedJob;
    private StringBuilder mSelectedFavProduct;
    private StringBuilder mSelectedColor;
    private ScrollView mScrollView;
    private TextView mTxtDescription;
    private TextView mTxtHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The builders are created here, before the view exists, so the listeners wired later and
        // checkFields find non-null builders.
        mSelectedGender = new StringBuilder();
        mSelectedJob = new StringBuilder();
        mSelectedFavProduct = new StringBuilder();
        mSelectedColor = new StringBuilder();

        // The arguments bundle must be set before this runs, since getArguments() is dereferenced
        // directly; a missing "redirect" key falls back to NO_REDIRECT.
        mRedirectTo = getArguments().getInt("redirect", NO_REDIRECT);

        return inflater.inflate(R.layout.register_optional_fields, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();

        mBirthDateInput = (DatePicker) view.findViewById(R.id.date_picker);
        mCityInput = (EditText) view.findViewById(R.id.city);
        mGenderInput = (Spinner) view.findViewById(R.id.sex);
        mJobInput = (Spinner) view.findViewById(R.id.job);
        mProductInput = (Spinner) view.findViewById(R.id.fav_product);
        mColorInput = (Spinner) view.findViewById(R.id.fav_color);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll);
        mTxtDescription = (TextView) view.findViewById(R.id.txt_description);
        mTxtHeader = (TextView) view.findViewById(R.id.welcome_header_textview);

        mTxtHeader.setText(getString(R.string.register_optional_data_title));
        mTxtHeader.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        FormHelper.closeKeyobardOnTouch(mGenderInput);
        FormHelper.closeKeyobardOnTouch(mJobInput);
        FormHelper.closeKeyobardOnTouch(mProductInput);
        FormHelper.closeKeyobardOnTouch(mColorInput);

        // The choice lists arrive in a callback, so the spinners have no adapters until
        // onDataLoaded runs; the isAdded checks keep both callbacks from touching views or
        // resources after the fragment is detached.
        App.getData().getRegisterOptionalInfo(true, new RegisterOptionalInfoLoaderListener() {
            @Override
            public void onDataLoaded(final RegisterOptionalInfo data) {
                if (isAdded()) {
                    // The points value is placed between two string resources, so with 50 points
                    // the text reads description1 + " 50 " + description2.
                    mTxtDescription.setText(getString(R.string.register_optional_description1) + " " + data.getPoints() + " " + getString(R.string.register_optional_description2));
                    initStandardSpinner(context, data.getGender(), mSelectedGender, mGenderInput);
                    initStandardSpinner(context, data.getJobs(), mSelectedJob, mJobInput);
                    initStandardSpinner(context, data.getFavourite_products(), mSelectedFavProduct, mProductInput);
                    initColorSpinner(context, data.getFavorite_colors(), mSelectedColor, mColorInput);
                }
            }

            @Override
            public void onLoadingError(String errorDescription) {
                if (isAdded()) {
                    UToast.show(context, R.string.server_error);
                }
            }
        });

        view.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip request does not wait for a reply: both callbacks are empty and the
                // activity is finished straight after posting.
                MiNyServer.post(context,"otherinfo","{ \"skip\": true}",new JSONServerListener() {

                    @Override
                    public void onResult(String result) {

                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {

                    }
                });

                if (mRedirectTo != NO_REDIRECT){
                    App.getRouter().openSectionByTag(context, mRedirectTo);
                }

                getActivity().finish();
            }
        });

        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preloader is shown before validation, so each path below must hide it:
                // failed validation, the request's success or error callback, or an exception
                // while building the request.
                showPreloader();
                if (checkFields()) {
                    try {
                        // getAmericanDate can throw ParseException, which lands in the catch below
                        // and is reported as a server error.
                        RegisterOptionalRequest requestData = new RegisterOptionalRequest(mCityInput.getText().toString(), getAmericanDate(mBirthDateInput),
                                mSelectedFavProduct.toString(), mSelectedGender.toString(), mSelectedJob.toString(), mSelectedColor.toString());
                        ULog.d(TAG, JSON.encode(requestData));

                        MiNyServer.post(context, "otherinfo", JSON.encode(requestData), new JSONServerListener() {
                            @Override
                            public void onResult(String result) {
                                // The analytics event is recorded even when the fragment is no
                                // longer added; only the UI steps are guarded.
                                MiNyAnalyticUtils.filledSecondStageRegistrationData();
                                if (isAdded()) {
                                    hidePreloader();
                                    UToast.show(context, R.string.thanks_optional_data);
                                    if (mRedirectTo != NO_REDIRECT){
                                        App.getRouter().openSectionByTag(context, mRedirectTo);
                                    }
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(String errorMessage, int errorCode) {

                                if (null != errorMessage) {
                                    ULog.e(TAG, errorMessage);
                                }
                                // serverError uses getView(), which is null once the screen is left.
                                if (isAdded()) {
                                    serverError();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        serverError();
                    }
                } else {
                    hidePreloader();
                }
            }
        });
    }

    /**
     * Hides the preloader and shows the generic server error toast; it needs getView() to be
     * non-null, so it only works while the fragment's view exists.
     */
    private void serverError() {
        hidePreloader();
        UToast.show(getView().getContext(), R.string.server_error);
    }

    /**
     * Builds the yyyy-MM-dd date the request carries by parsing an unpadded string from the picker
     * and formatting it again, which adds leading zeros: year 1990, month index 2, day 5 gives
     * "1990-3-5", which is formatted as "1990-03-05". Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    private static String getAmericanDate(DatePicker datePicker) throws ParseException {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // DatePicker months are zero-based
        Date d = sdf2.parse(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(d);
    }

    /**
     * Fills a spinner with a prompt entry followed by the item names, and keeps selectedItem in
     * step with the choice. Because the prompt sits at position 0, position n maps to items.get(n
     * - 1), so choosing position 3 stores the id of the third item. The prompt, or no selection,
     * empties the builder. An empty items list leaves only the prompt, so that field can never
     * pass checkFields.
     */
    private void initStandardSpinner(final Context context, final List<NameId> items, final StringBuilder selectedItem, final Spinner spinner) {
        final List<CharSequence> strings = new ArrayList<>();
        strings.add(getString(R.string.select_option));
        for (NameId item : items) {
            strings.add(item.getName());
        }
        StandardSpinnerAdapter adapter = new StandardSpinnerAdapter(context, R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedItem.delete(0, selectedItem.length());
                } else {
                    selectedItem.delete(0, selectedItem.length());
                    selectedItem.append(items.get(position - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedItem.delete(0, selectedItem.length());
            }
        });
    }

    private void initColorSpinner(final Context context, final List<FavouriteColor> items, final StringBuilder selectedItem, final Spinner spinner) {
        final List<FavouriteColor> colors = new ArrayList<>();
        // The placeholder takes position 0 with id "-1", so, as in initStandardSpinner, position n
        // maps to items.get(n - 1). The placeholder's own id is never stored, because position 0
        // clears the builder.
        colors.add(new FavouriteColor(null, "-1", getString(R.string.select)));
        colors.addAll(items);
        FavouriteColorsAdapter colorsAdapter = new FavouriteColorsAdapter(context, R.layout.color_spinner_item, colors);
        // This works on mColorInput and not on the spinner parameter, so it only behaves
        // correctly when called with mColorInput.
        mColorInput.setAdapter(colorsAdapter);
        mColorInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedItem.delete(0, selectedItem.length());
                } else {
                    selectedItem.delete(0, selectedItem.length());
                    selectedItem.append(items.get(position - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedItem.delete(0, selectedItem.length());
            }
        });
    }

    /**
     * Checks the fields in on-screen order and stops at the first empty one: it marks that field
     * with the mandatory message, scrolls to it and returns false. Each field that passes has any
     * earlier error cleared. The adapter casts expect the spinners to already hold the adapters
     * set in onDataLoaded, so this relies on the option data having loaded.
     */
    private boolean checkFields() {
        if (!isSet(mSelectedGender)) {
            ((StandardSpinnerAdapter) mGenderInput.getAdapter()).setError(mGenderInput , getString(R.string.mandatory_field));
            focusOnView(mGenderInput);
            return false;
        } else {
            ((StandardSpinnerAdapter) mGenderInput.getAdapter()).setError(mGenderInput , null);
        }

        if (!FormHelper.isSet(mCityInput)) {
            mCityInput.setError(getString(R.string.mandatory_field));
            focusOnView(mCityInput);
            return false;
        } else {
            mCityInput.setError(null);
        }

        if (!isSet(mSelectedJob)) {
            ((StandardSpinnerAdapter) mJobInput.getAdapter()).setError(mJobInput , getString(R.string.mandatory_field));
            focusOnView(mJobInput);
            return false;
        } else {
            ((StandardSpinnerAdapter) mJobInput.getAdapter()).setError(mJobInput , null);
        }

        if (!isSet(mSelectedFavProduct)) {
            ((StandardSpinnerAdapter) mProductInput.getAdapter()).setError(mProductInput , getString(R.string.mandatory_field));
            focusOnView(mProductInput);
            return false;
        }else {
            ((StandardSpinnerAdapter) mProductInput.getAdapter()).setError(mProductInput, null);
        }

        if (!isSet(mSelectedColor)) {
            ((FavouriteColorsAdapter) mColorInput.getAdapter()).setError(mColorInput , getString(R.string.mandatory_field));
            focusOnView(mColorInput);
            return false;
        }else {
            ((FavouriteColorsAdapter) mColorInput.getAdapter()).setError(mColorInput , null);
        }

        return true;
    }

    /**
     * Logs the screen view on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        MiNyAnalyticUtils.registrationSecondStageScreen();
    }

    /**
     * The scroll is posted to the current thread's queue rather than run at once, so it happens
     * after the current event; the target is view.getBottom(), which is measured relative to the
     * view's parent.
     */
    private void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Treats null and an empty builder alike as no selection.
     */
    private boolean isSet(StringBuilder item) {
        if (item == null || item.length() == 0) {
            return false;
        }
        return true;
    }

}
