/*
 * Lets a signed-in user change their password. The submit button runs validate, which reads and
 * trims the three fields into the string fields. Only when validate passes does changePassword
 * post those strings to the server. Because the two methods share strCurrentPwd and strNewPwd,
 * changePassword must run after a successful validate. The request carries the session token as a
 * Bearer header, and the code in the JSON reply decides which dialog appears. Validation messages
 * are shown as toasts in the asset font loaded in onCreate.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MyButton;
import com.brinetia.utils.MyEditText;
import com.brinetia.utils.SessionManager;
import com.brinetia.utils.ToastHelper;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An activity to help changing password
 * 1. validate user input
 * 2. update password to server side
 * 3. display success/failure message
 */

public class ActivityChangePassword extends ActivityController {
    private TextInputLayout currentWrapper;
    private TextInputLayout newWrapper;
    private TextInputLayout confirmWrapper;
    private MyEditText edtCurrentPwd;
    private MyEditText edtNewPwd;
    private MyEditText edtConfirmPwd;
    private MyButton btnSubmit;
    private RelativeLayout layoutLoading;
    private Typeface typeface;
    private int counterValue = 0;
    private String strCurrentPwd, strNewPwd, strConfirmNewPwd;
    private Context context;
    /**
     * Builds a POST with the stored session token and the old and new passwords, then hands it to
     * ApiRequest together with layoutLoading. It reads strCurrentPwd and strNewPwd exactly as the
     * last validate call left them.
     */
    private void changePassword() {

        UserInfo user = SessionManager.getInstance(context).getUserSession();
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", "Bearer " + user.getToken());
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("new_password", strNewPwd);
        params.put("old_password", strCurrentPwd);

        // The endpoint joins entries 0, 1 and 7 of the shared URL table. The login and recovery
        // screens reuse the first two entries with a different third.
        String SERVER_URL = AppConstants.urls[0] +
                AppConstants.urls[1] +
                AppConstants.urls[7];
        new ApiRequest(context, SERVER_URL, Request.Method.POST, params, header, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as success. Any other code, 0 included, is reported as a
                    // mismatched current password. The success dialog gets both flags true, while
                    // every failure path in this file passes false, false.
                    if (code == 1) {

                        Log.d("Update Password", "Update Succeeded");
                        MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.change_password_completed), true, true);


                    } else {
                        Log.d("Update Password", "Update Fails");
                        MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.current_password_not_match), false, false);

                    }
                }
                catch (Exception e){

                    // Reached when the reply is not JSON or has no integer code, so a bad reply
                    // shows the server-down dialog instead of escaping the callback.
                    e.printStackTrace();
                    MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.server_down), false, false);
                }

            }

            @Override
            public void onError(String response) {

            }
        }, layoutLoading);

    }
    /**
     * Reads and trims all three fields into the shared strings, then checks them in order:
     * current, new and confirm must be non-empty, and new must equal confirm. It stops at the
     * first failure, shows a type 3 toast and focuses the offending field. Example: new "abc1" and
     * confirm "abc1 " trim to equal and pass, while "abc1" against "abc2" fails the last check and
     * focuses confirm.
     */
    private boolean validate(){
        strCurrentPwd= edtCurrentPwd.getText().toString().trim();
        strNewPwd = edtNewPwd.getText().toString().trim();
        strConfirmNewPwd = edtConfirmPwd.getText().toString().trim();
        if (strCurrentPwd.isEmpty() || strCurrentPwd.length() == 0 || strCurrentPwd == null)
        {

            showMessage(getString(R.string.please_input_current_password), 3);

            edtCurrentPwd.requestFocus();
            return false;
        }
        if ((strNewPwd.isEmpty()) || (strNewPwd.length() == 0) || (strNewPwd == null)) {

            showMessage(getString(R.string.please_input_new_password), 3);

            edtNewPwd.requestFocus();
            return false;
        }

        if ((strConfirmNewPwd.isEmpty()) || (strConfirmNewPwd.length() == 0) || (strConfirmNewPwd == null)) {

            showMessage(getString(R.string.please_input_confirm_password), 3);

            edtConfirmPwd.requestFocus();
            return false;
        }
        // The comparison runs after trimming, so surrounding spaces never cause a mismatch, and
        // the trimmed new password is what gets sent.
        if (!strNewPwd.equals(strConfirmNewPwd)) {

            showMessage(getString(R.string.password_not_match), 3);

            edtConfirmPwd.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Shows a toast in the activity's asset font. The type goes straight to ToastHelper, and every
     * call in this class passes 3.
     */
    public void showMessage(String message, int type){

        ToastHelper.showToast(message,this,typeface, type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = ActivityChangePassword.this;

        // Lifts every thread-policy check on this thread, so blocking disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The font has to exist before the wrappers, the button and showMessage use it, so it is
        // loaded ahead of the view setup.
        typeface = Typeface.createFromAsset(getAssets(),"mef1.ttf");
        setHeaderTitle(getString(R.string.activity_change_pwd));
        currentWrapper = findViewById(R.id.currentWrapper);
        newWrapper = findViewById(R.id.newWrapper);
        confirmWrapper = findViewById(R.id.datebirthWrapper);
        edtCurrentPwd = findViewById(R.id.edt_current_password);
        edtNewPwd = findViewById(R.id.edt_new_pass);
        edtConfirmPwd = findViewById(R.id.edt_confirm_pass);
        layoutLoading = findViewById(R.id.layout_loading);
        currentWrapper.setTypeface(typeface);
        newWrapper.setTypeface(typeface);
        confirmWrapper.setTypeface(typeface);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setTypeface(typeface);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when validate returns true, and that same call
                // refreshes the strings changePassword reads.
                if(validate()){
                    changePassword();
                }

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
