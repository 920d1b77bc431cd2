/*
 * Signs a user in with a phone number and password. The button checks that both fields are filled
 * and that the trimmed phone has at least 8 characters, adds a leading 0 when one is missing, and
 * posts the credentials with a client id and secret taken from the shared URL table. A code 1
 * reply passes the data object to AppUtils.onLoginSuccess and shows nothing here. Code 0 shows a
 * wrong-credentials dialog, other codes show a generic error, and replies that cannot be parsed
 * show a server-down dialog. The forgot-password link opens either a browser page or
 * ActivityForgetPwd, depending on the is_officer extra.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MyEditText;
import com.brinetia.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An activity to make user login
 * 1. user fill phone and password -> validate textfields
 * 2. check login to server
 */

public class ActivityLogin extends ActivityController {


    private Context context;
    private MyEditText edtPhone, edtPassword;
    private Button btnLogin;

    /**
     * Sends the credentials as given; the click handler has already trimmed both and normalised
     * the phone.
     */
    private void doLogin(final String phone, final String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phone);
        params.put("password", password);
        // client_id and client_secret come from entries 15 and 11 of the same table that builds
        // the URL.
        params.put("client_id", AppConstants.urls[15]);
        params.put("client_secret", AppConstants.urls[11]);

        // The endpoint joins entries 0, 1 and 5 of the shared URL table.
        String SERVER_URL = AppConstants.urls[0] +
                AppConstants.urls[1] +
                AppConstants.urls[5];
        new ApiRequest(context, SERVER_URL, Request.Method.POST, params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                MessageDialog dialog = null;
                String message = "";
                boolean isCanFinishActivity = false;
                boolean isSuccess = false;

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    // Case 1 returns early, so the shared dialog call below runs only for the
                    // failure cases, and both of those set dialog before reaching it.
                    switch (jsonObject.getInt("code")) {
                        case 1:
                            // getJSONObject throws when data is missing or is not an object, which
                            // sends control to the catch and shows the server-down dialog.
                            AppUtils.getInstance().onLoginSuccess(context, jsonObject.getJSONObject("data"));
                            return;
                        case 0:
                            // wrong phone number or wrong password
                            isCanFinishActivity = false;
                            isSuccess = false;
                            dialog = MessageDialog.getInstance();
                            message = getString(R.string.wrong_phone_pwd);
                            break;
                        default:
                            // error occurred
                            isCanFinishActivity = false;
                            isSuccess = false;
                            dialog = MessageDialog.getInstance();
                            message = getString(R.string.error_occurred);
                            break;
                    }
                    dialog.showDialogWithFinish(context, message, isCanFinishActivity, isSuccess);
                }catch (Exception ex){
                    ex.printStackTrace();
                    MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.server_down), false, false);
                }
            }

            @Override
            public void onError(String response) {

            }
        }, findViewById(R.id.layout_loading));
    }

    private void initViews() {

        setHeaderTitle(getString(R.string.activity_login));
        edtPhone = findViewById(R.id.txt_phone);
        // getExtras() is dereferenced directly, so this screen has to be started with an extras
        // bundle; the phone field is prefilled from it.
        edtPhone.setText(getIntent().getExtras().getString("phone_number"));
        edtPassword = findViewById(R.id.txt_pwd);
        edtPassword.requestFocus();
        btnLogin = findViewById(R.id.btn_login);
        AppUtils.getInstance().setFont(context, btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phoneStr = edtPhone.getText().toString().trim();

                // The emptiness check runs first, so an empty phone gets the fill-information
                // toast rather than the invalid-phone one.
                if (AppUtils.getInstance().hasEmptyField(edtPhone, edtPassword)) {

                    ToastHelper.showToast("  " + getString(R.string.fill_information) + "  ", context, null, 3);

                } else if (AppUtils.getInstance().isEmpty(phoneStr) || phoneStr.length() < 8) {

                    ToastHelper.showToast("  " + getString(R.string.invalid_phone) + "  ", context, null, 3);

                } else {
                    // call login API, prefixing the phone number with 0 if missing
                    String firstDigit = phoneStr.substring(0, 1);
                    String phone;
                    if (!firstDigit.equals("0")) {
                        phone = "0" + phoneStr;
                    } else {
                        phone = phoneStr;
                    }
                    // The password is trimmed as well, so leading or trailing spaces are never
                    // sent.
                    String password = edtPassword.getText().toString().trim();
                    doLogin(phone, password);
                }

            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When is_officer is "1", the link opens a browser URL instead of the in-app
                // reset screen. The "have an account" button carries no is_officer.
                if("1".equals(getIntent().getExtras().getString("is_officer")))
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.urls[17]));
                    startActivity(browserIntent);
                }
                else {
                    Intent intent = new Intent(context, ActivityForgetPwd.class);
                    // Passes the field's current text untrimmed; the recovery screen trims it
                    // before validating.
                    intent.putExtra("phone_number", edtPhone.getText() + "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
