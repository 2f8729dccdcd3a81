/*
 * Runs the sign-up form, then logs the new user in. Annotations on the input fields declare the
 * validation rules, and their order values set the sequence in which they are checked. Tapping
 * register validates the fragment through RegisterValidationCallback. If validation passes and the
 * two passwords match, the callback posts "signup". On success, autoLogin posts "login" with the
 * same credentials, stores the returned user, and moves on to the optional profile section. A
 * failed login sends the user to the login section instead.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Checked;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.io.IOException;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.FormHelper;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.pojos.LoginRequest;
import ralrotra.it.miny.pojos.RegisterRequest;
import ralrotra.it.miny.pojos.User;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class Register extends MiNyBaseFragment {

    private final static String TAG = "Register";
    /**
     * The order values put the name first (0), then the surname (1), then the email checks (2, 3),
     * the passwords (4 to 7) and the privacy box (8).
     */
    @NotEmpty(messageId = R.string.mandatory_field, order = 1) private EditText mSurnameInput;
    @NotEmpty(messageId = R.string.mandatory_field, order = 0) private EditText mNameInput;
    @NotEmpty(messageId = R.string.mandatory_field, order = 2)
    @RegExp(value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", messageId = R.string.invalid_email, order = 3) private EditText mEmailInput;
    /**
     * A password needs at least 5 characters, so "abcd" is rejected with the length message.
     */
    @NotEmpty(messageId = R.string.mandatory_field, order = 4)
    @MinLength(value = 5, messageId = R.string.password_length_error, order = 5) private EditText mPasswordInput;
    /**
     * The annotations check the confirmation's length only. Whether it equals the password is
     * checked in validationComplete.
     */
    @NotEmpty(messageId = R.string.mandatory_field, order = 6)
    @MinLength(value = 5, messageId = R.string.password_length_error, order = 7) private EditText mConfirmPasswordInput;
    /**
     * The privacy checkbox must be ticked.
     */
    @Checked(messageId = R.string.missing_privacy, order = 8) private CheckBox mPrivacyInput;
    private TextView mTxtHeader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        mEmailInput = (EditText) view.findViewById(R.id.email);
        mPasswordInput = (EditText) view.findViewById(R.id.password);
        mConfirmPasswordInput = (EditText) view.findViewById(R.id.confirm_password);
        mPrivacyInput = (CheckBox) view.findViewById(R.id.checkbox_privacy);
        mNameInput = (EditText) view.findViewById(R.id.txt_name);
        mSurnameInput = (EditText) view.findViewById(R.id.txt_surname);
        mTxtHeader = (TextView) view.findViewById(R.id.welcome_header_textview);
        mTxtHeader.setGravity(Gravity.CENTER);
        FormHelper.closeKeyobardOnTouch(mPrivacyInput);
        // Inside the anonymous listener, this would be the listener itself. The validator needs
        // the object whose fields carry the annotations.
        final Register register = this;
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormValidator.validate(register, new RegisterValidationCallback(context));
            }
        });
        TextView btn_privacy = (TextView) view.findViewById(R.id.btn_privacy);
        TextViewUtilities.setUnderlined(btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy URL from string resources through the app's system intents.
                App.getSystemIntents().openLink(getString(R.string.privacy_url));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MiNyAnalyticUtils.registerScreen();
    }

    /**
     * Encodes the credentials and posts them to "login". On a result, it decodes the User, stores
     * the user and its fidelity card data, finishes the hosting activity, and opens the optional
     * register info section. It then saves the encoded request under "request_string" in the login
     * helper memory. A decode failure, an encode failure or a server error all end in loginError.
     */
    private void autoLogin(final Context context, String email, String password) {
        final LoginRequest req = new LoginRequest(email, password);

        try {
            showPreloader();
            MiNyServer.post(context, "login", JSON.encode(req), new JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    // A response that arrives after the fragment is detached is ignored.
                    if (isAdded()) {
                        try {

                            App.getData().getUser();
                            User user = JSON.decode(jsonResult, User.class);

                            App.getData().setUser(user);

                            UToast.show(context, R.string.login_success);

                            App.getData().setFidelityCardData(user.getFidelity());

                            hidePreloader();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            App.getRouter().openSectionByTag(context, R.string.section_optional_register_info);
                            MinyLoginHelper.getLoginHelperMemory(context).edit().putString("request_string", JSON.encode(req)).apply();

                        } catch (IOException e) {
                            e.printStackTrace();
                            loginError(context);
                        }
                    }
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    if (isAdded()) {
                        loginError(context);
                        if (errorMsg != null) {
                            ULog.d(TAG, errorMsg);
                        }
                    }
                }
            });

        } catch (IOException e) {
            loginError(context);
        }
    }

    /**
     * Closes the current activity and opens the login section, so the account just created can be
     * used by logging in by hand.
     */
    private void loginError(Context context) {
        hidePreloader();
        getActivity().finish();
        App.getRouter().openSectionByTag(context, R.string.section_login);
    }

    /**
     * Calling super first lets the library report the failed fields. The rest runs only when every
     * annotation check passed.
     */
    private class RegisterValidationCallback extends SimpleErrorPopupCallback {
        Context context;

        public RegisterValidationCallback(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations, List<View> passedValidations) {
            super.validationComplete(result, failedValidations, passedValidations);
            ULog.d(TAG, String.valueOf(result));
            if (result) {

                // Mismatched passwords, such as "secret1" and "secret2", put an error on the
                // confirmation field, and no request is sent.
                if (!mPasswordInput.getText().toString().equals(mConfirmPasswordInput.getText().toString())) {
                    mConfirmPasswordInput.setError(context.getString(R.string.password_confirm_error));
                } else {

                    // The constructor takes email, name, surname and password, in that order.
                    final RegisterRequest registerRequest = new RegisterRequest(
                            mEmailInput.getText().toString(), mNameInput.getText().toString(),
                            mSurnameInput.getText().toString(), mPasswordInput.getText().toString()
                    );
                    try {
                        showPreloader();
                        MiNyServer.post(context, "signup", JSON.encode(registerRequest), new JSONServerListener() {
                            @Override
                            public void onResult(String jsonResult) {

                                // Signup succeeded, so the same email and password are read again
                                // from the fields to log in. autoLogin shows the preloader again
                                // and hides it when it finishes.
                                autoLogin(context, mEmailInput.getText().toString(), mPasswordInput.getText().toString());
                            }

                            @Override
                            public void onError(String errorMsg, int errorCode) {
                                // Every error hides the preloader before the toast.
                                hidePreloader();
                                // "12" is the server's duplicate user error
                                if ("12".equals(errorMsg)) {
                                    UToast.show(context, R.string.duplicate_user);
                                } else {
                                    UToast.show(context, R.string.register_error);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
