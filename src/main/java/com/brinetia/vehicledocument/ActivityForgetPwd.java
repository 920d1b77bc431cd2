/*
 * First step of password recovery: the user enters a phone number, which is trimmed and rejected
 * with a toast when it is empty or shorter than 8 characters. A valid number is posted to the
 * server with step 1. A reply code of 0 shows a not-registered dialog, 1 opens ActivityVerify with
 * the number and the sent parameters, and any other code shows a generic error. The field is
 * prefilled from the phone_number extra, so the starting intent has to carry extras.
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
import com.brinetia.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An activity to help user to reset password
 * 1. check valid phone
 * 2. hand the phone number over to the verification screen
 */

public class ActivityForgetPwd extends ActivityController {
    private Context context;
    private MyEditText phoneEdit;
    private Button btnSubmit;

    // ask the server whether the phone number exists in the system
    private void checkPhoneNumber(final String phoneStr) {

        // The same map is sent to the server and, in its string form, forwarded to ActivityVerify,
        // so any key added here reaches both.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneStr);
        params.put("step", "1");
        // The endpoint joins entries 0, 1 and 6 of the shared URL table.
        String SERVER_URL = AppConstants.urls[0] +
                AppConstants.urls[1]+
                AppConstants.urls[6];
        new ApiRequest(context, SERVER_URL, Request.Method.POST, params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.phone_not_in_system), false, false);
                            break;
                        // This screen is not finished after starting verification, so going back
                        // from ActivityVerify returns here.
                        case 1:
                            Intent intent = new Intent(context, ActivityVerify.class);
                            intent.putExtra("id_form", 2);
                            // The trimmed number that was sent, whatever the field holds now.
                            intent.putExtra("phone_number", phoneStr);
                            // params + "" passes the map's toString text rather than JSON, for
                            // example {phone_number=012345678, step=1}, with the key order set by
                            // the HashMap.
                            intent.putExtra("data", params + "");
                            startActivity(intent);
                            break;
                        default:
                            MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.error_occurred), false, false);
                            Log.e("forgetPwd fail", jsonObject + " = ");
                            break;
                    }
                }catch (Exception ex){
                    // A non-JSON reply or a missing integer code ends up here and shows the
                    // server-down dialog.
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
        setHeaderTitle(getString(R.string.forget_pwd));
        btnSubmit = findViewById(R.id.btn_submit);
        AppUtils.getInstance().setFont(context, btnSubmit);
        phoneEdit = findViewById(R.id.txt_phone);
        // getExtras() is dereferenced directly, so this activity has to be started with an extras
        // bundle.
        phoneEdit.setText(getIntent().getExtras().getString("phone_number"));

        // OnClick submit for next step
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = phoneEdit.getText().toString().trim();
                // Length is counted after trimming: "1234567" (7 characters) is rejected and
                // "12345678" passes. Unlike the login screen, no leading 0 is added here.
                if (AppUtils.getInstance().isEmpty(phoneStr) || phoneStr.length() < 8) {
                    ToastHelper.showToast("  " + getString(R.string.invalid_phone) + "  ", context, null, 3);
                } else {
                    checkPhoneNumber(phoneStr);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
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

    /**
     * Toolbar up navigation behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
