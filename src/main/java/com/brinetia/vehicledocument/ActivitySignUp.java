/*
 * Entry screen where the user types a phone number to sign up or log in, switches between English
 * and Khmer, or opens the vehicle tax screen. The sign-up button normalises the number and calls
 * checkUser. checkUser posts the number with step 1 and client credentials, and the returned
 * status picks the next screen: ActivityLogin for 1, ActivityVerify for 2, or an invalid-number
 * dialog for any other status. The language buttons set and store the locale, then applyLanguage
 * reloads each shown text from resources so the screen updates in place.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MyEditText;
import com.brinetia.utils.MyTextView;
import com.brinetia.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivitySignUp extends ActivityController {

    private Context context;
    private MyTextView chooseLangText, getCodeText, inputPhoneText, calTaxText;
    private MyEditText phoneInput;
    private Button signUpButton, loginButton;
    private View taxLayout;

    /**
     * Expects the already-normalised number. params is final because the success callback forwards
     * its string form to ActivityVerify.
     */
    private void checkUser(String phone) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("phone_number", phone);
        params.put("step", "1");
        params.put("client_id", AppConstants.urls[15]);
        params.put("client_secret", AppConstants.urls[11]) ;

        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[13];
        new ApiRequest(context, url, Request.Method.POST, params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // A "code" of 1 means the server accepted the check. Any other code logs the
                    // response and shows the server_down dialog.
                    if (mainObject.getInt("code") == 1) {
                        JSONObject detailObject = mainObject.getJSONObject("data");
                        int status = detailObject.getInt("status");
                        if (status == 1) {
                            Intent intent = new Intent(context, ActivityLogin.class);
                            // The extras carry the raw field text, not the normalised number that
                            // was sent. Typing "12 345 678" sends "012345678" but passes "12 345
                            // 678" here.
                            intent.putExtra("phone_number", "" + phoneInput.getText());
                            intent.putExtra("is_officer", detailObject.getString("is_officer"));
                            startActivity(intent);
                        } else if (status == 2) {
                            Intent intent = new Intent(context, ActivityVerify.class);
                            // id_form 1 is passed to ActivityVerify together with the phone number
                            // and the request data.
                            intent.putExtra("id_form", 1);
                            intent.putExtra("phone_number", "" + phoneInput.getText());
                            // The request params are passed as their HashMap toString form, for
                            // example {phone_number=012345678, step=1, ...}, with no fixed key
                            // order.
                            intent.putExtra("data", "" + params);
                            startActivity(intent);
                        } else {  // invalid
                            MessageDialog.getInstance().showDialogWithFinish(context,
                                    getString(R.string.invalid_phone), false, false);
                        }
                    } else {
                        Log.e("checkUser fail", mainObject + " = ");
                        MessageDialog.getInstance().showDialogWithFinish(context,
                                getString(R.string.server_down), false, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        }, findViewById(R.id.layout_loading));
    }

    private void initViews() {
        MyTextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.activity_sign_up));
        signUpButton = findViewById(R.id.btn_sign_up);
        loginButton = findViewById(R.id.btn_login);
        phoneInput = findViewById(R.id.txt_phone);
        AppUtils.getInstance().setFont(context, loginButton, signUpButton);

        chooseLangText = findViewById(R.id.tv_choose_lang);
        getCodeText = findViewById(R.id.tv_get_code);
        inputPhoneText = findViewById(R.id.tv_input_phone);
        taxLayout = findViewById(R.id.linear_tax);
        calTaxText = findViewById(R.id.tv_cal_tax);

        findViewById(R.id.img_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().setLocale(context, "en");
                // Besides changing the locale now, the choice is written to local storage under
                // "lang.txt".
                AppUtils.getInstance().saveLocalString(context, "lang.txt", "en");
                applyLanguage();
            }
        });
        findViewById(R.id.img_km).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().setLocale(context, "km");
                AppUtils.getInstance().saveLocalString(context, "lang.txt", "km");
                applyLanguage();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityLogin.class);
                intent.putExtra("phone_number", "" + phoneInput.getText());
                startActivity(intent);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number is trimmed, all whitespace is removed, and it must pass isPhoneNumber
                // and have at least 8 characters. A leading 0 is then added if missing. For
                // example, " 12 345 678 " becomes "12345678", which passes, and is sent as
                // "012345678"; "012345678" is sent unchanged.
                String phone = phoneInput.getText().toString().trim();
                phone= phone.replaceAll("\\s","") ;
                Log.e("phone", phone);
                if (AppUtils.getInstance().isPhoneNumber(phone) && phone.length() >= 8) {
                    if(!phone.substring(0,1).equals("0")){
                        phone = "0"+phone ;
                    }
                    Log.e("phone ",phone.substring(0,1)) ;
                    checkUser(phone);
                } else {
                    ToastHelper.showToast("  " + getString(R.string.invalid_phone) + "  ", context, null, 3);
                }
            }
        });

        taxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().openActivity(context, ActivityVehicleTax.class);
            }
        });
    }

    /**
     * Reloads every text on this screen from resources after a locale change, including the shared
     * loading label, because the views keep their old strings until set again.
     */
    private void applyLanguage() {
        ((MyTextView) findViewById(R.id.tv_title)).setText(getString(R.string.activity_sign_up));
        chooseLangText.setText(getString(R.string.choose_language));
        getCodeText.setText(getString(R.string.text_get_code));
        phoneInput.setHint(getString(R.string.phone_no));
        signUpButton.setText(getString(R.string.activity_login));
        loginButton.setText(getString(R.string.have_acc));
        inputPhoneText.setText(getString(R.string.phone_no));
        ((MyTextView) findViewById(R.id.text_loading)).setText(getString(R.string.loading_process));
        calTaxText.setText(getString(R.string.menu_vehicle_tax));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The context is set before initViews, because the font setup, the listeners and the
        // requests all use it.
        context = this;
        initViews();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
