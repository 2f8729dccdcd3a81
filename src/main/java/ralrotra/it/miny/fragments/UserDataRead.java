/*
 * Shows the current user's email, first and last name and a welcome header, with buttons that open
 * the modify-personal-data and addresses sections. The cached user from App.getData() is read when
 * the view is created and drawn on each resume while a fresh getUserInfo request runs. That
 * request replaces mUser and redraws the fields, and either callback hides the preloader shown at
 * view creation. findViews must run before setTextViews, which assumes both the views and mUser
 * are set.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.UserInfoLoaderListener;
import ralrotra.it.miny.pojos.User;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class UserDataRead extends MiNyBaseFragment implements View.OnClickListener {
    private User mUser;

    private static final String TAG = "UserDataRead";

    private Button mBtnModify, mBtnAddresses;
    private TextView mTxtHeader, mTxtName, mTxtSurname;
    private TextView mEmail;
    private String mNoDataPattern;

    private void findViews(View rootView) {
        mTxtHeader = (TextView) rootView.findViewById(R.id.welcome_header_textview);
        mEmail = (TextView) rootView.findViewById(R.id.email);
        mTxtName = (TextView) rootView.findViewById(R.id.txt_name);
        mTxtSurname = (TextView) rootView.findViewById(R.id.txt_surname);

        mBtnModify = (Button) rootView.findViewById(R.id.btn_register);
        mBtnAddresses = (Button) rootView.findViewById(R.id.btn_addresses);

        mBtnModify.setOnClickListener(this);
        mBtnAddresses.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The router is given the clicked view's context, so no activity reference is kept in the
        // fragment.
        Context context = v.getContext();
        /**
         * Button clicked
         */
        if (v == mBtnModify) {
            App.getRouter().openSectionByTag(context, R.string.section_modify_personal_data);
        }

        // Each button is compared by identity against the stored references, so a click opens at
        // most one section.
        if (v == mBtnAddresses) {
            App.getRouter().openSectionByTag(context, R.string.section_addresses);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNoDataPattern = getString(R.string.obfuscated_pattern);
        return inflater.inflate(R.layout.user_data_read, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        mUser = App.getData().getUser();
        showPreloader();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The response may arrive after the fragment is detached, so both callbacks check
        // isAdded() before touching views or the activity.
        App.getData().getUserInfo(true, new UserInfoLoaderListener() {
            @Override
            public void onDataLoaded(User userInfo) {

                if (isAdded()) {
                    mUser = userInfo;
                    setTextViews();
                    hidePreloader();
                }

            }

            @Override
            public void onLoadingError(String error) {
                if(isAdded()) {
                    UToast.show(getActivity(),getString(R.string.offline_error));
                    hidePreloader();
                }

            }

        });
        // Shows the cached user right away while the request is pending. If there is no cached
        // user, the fields stay empty until onDataLoaded.
        if (mUser != null ) {
            setTextViews();
        }

        MiNyAnalyticUtils.userDataReadScreen();
    }


    /**
     * mUser must be non-null. For a welcome text W and first name F, the header reads "W F!", and
     * a null first name is printed as "null".
     */
    private void setTextViews(){
        mEmail.setText(mUser.getEmail());

        mTxtName.setText(mUser.getFirstname());

        mTxtSurname.setText(mUser.getLastname());

        mTxtHeader.setText(getString(R.string.welcome) + " " + mUser.getFirstname() + "!");



    }



}
