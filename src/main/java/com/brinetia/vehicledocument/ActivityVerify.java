/*
 * Holds the second step of sign-up or password reset: the user enters the OTP code and a new
 * password, and for sign-up also a first and last name. The "id_form" extra sets formType, which
 * controls which fields are shown, which validation runs and which endpoint is called. The submit
 * click checks the fields, stores the trimmed passwords in fields, then calls submitVerification
 * to send them. A successful sign-up is passed to AppUtils.onLoginSuccess. A successful reset
 * shows a dialog and then restarts at the login screen with the phone number filled in.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Request;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.DialogHelper;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MyEditText;
import com.brinetia.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityVerify extends ActivityController {
    private Context context;
    private MyEditText otpInput, firstNameInput, lastNameInput, passwordInput, confirmPasswordInput;
    private Button submitButton;
    private CheckBox termsCheckBox;
    private View loadingView;

    /**
     * Filled in by the submit click handler and read later by submitVerification, so the password
     * that is sent is the one that was validated.
     */
    private String password, confirmPassword;
    /**
     * 1 means sign-up and 2 means forgot password; any other value makes the submit button do
     * nothing.
     */
    private int formType = 0;

    private void setupViews() {
        setHeaderTitle(getString(R.string.activity_verify));

        loadingView = findViewById(R.id.layout_loading);

        submitButton  = findViewById(R.id.btn_verify);
        AppUtils.getInstance().setFont(context, submitButton);

        otpInput = findViewById(R.id.txt_code);
        firstNameInput = findViewById(R.id.txt_first_name);
        lastNameInput = findViewById(R.id.txt_last_name);
        passwordInput = findViewById(R.id.txt_pwd);
        confirmPasswordInput = findViewById(R.id.txt_confirm_pwd);
        termsCheckBox = findViewById(R.id.ch_term);

        // Must be read before the click listener is set, because both the visible fields and the
        // button label depend on it.
        formType = getIntent().getExtras().getInt("id_form"); // 1 = sign Up; 2 = Forgot pass;

        // The name fields are made visible only for sign-up; otherwise they keep the visibility
        // set in the layout.
        if(formType == 1)
        {
            findViewById(R.id.til_first_name).setVisibility(View.VISIBLE);
            findViewById(R.id.til_last_name).setVisibility(View.VISIBLE);

            submitButton.setText(getString(R.string.btn_register));
        }
        else
        {
            submitButton.setText(getString(R.string.submit));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so surrounding spaces neither block a match nor get
                // sent to the server.
                password = passwordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();

                if(formType == 1) //signUp
                {
                    // For sign-up, all five inputs must be filled; one empty field stops
                    // submission with a toast.
                    if(AppUtils.getInstance().hasEmptyField(otpInput, firstNameInput, lastNameInput, passwordInput, confirmPasswordInput))
                    {
                        ToastHelper.showToast("  " + getString(R.string.fill_information) + "  ",
                                context, null, 3);

                        return;
                    }
                    else if(!password.equals(confirmPassword))
                    {
                        ToastHelper.showToast("  " + getString(R.string.password_not_match) + "  ",
                                context, null, 3);

                        return;
                    }
                }
                else if(formType == 2) // forgot pass
                {
                    // The reset form does not check the name fields because they are not shown for
                    // it.
                    if(AppUtils.getInstance().hasEmptyField(otpInput, passwordInput, confirmPasswordInput))
                    {
                        ToastHelper.showToast("  " + getString(R.string.fill_information) + "  ",
                                context, null, 3);

                        return;
                    }
                    else if(!password.equals(confirmPassword))
                    {
                        ToastHelper.showToast("  " + getString(R.string.password_not_match) + "  ",
                                context, null, 3);

                        return;
                    }
                }
                else
                {
                    // An unknown formType returns quietly, so no request is ever sent for it.
                    return;
                }

                submitVerification();
            }
        });
    }

    private void submitVerification() {
        HashMap<String, String> params = new HashMap<>();
        // The phone number comes from the launching intent and is captured for the reset dialog's
        // callback, where it is passed on to the login screen.
        String phoneNumber = getIntent().getExtras().getString("phone_number");

        params.put("phone_number", phoneNumber);
        // Marks this request as step 2 of the flow; the same key set is sent to both endpoints.
        params.put("step", "2"); // step 2
        params.put("password", password);
        params.put("otp_code", otpInput.getText().toString().trim());

        if(formType == 1) //signUp
        {
            // Client credentials and names are added only for sign-up; a reset request carries
            // just the phone number, step, password and OTP.
            params.put("client_id", AppConstants.urls[15]);
            params.put("client_secret", AppConstants.urls[11]);

            params.put("first_name", firstNameInput.getText().toString().trim());
            params.put("last_name", lastNameInput.getText().toString().trim());
        }

        String urlRegister = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[4];
        String urlForgot = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[6];

        // The endpoint is chosen from formType, and loadingView is handed to ApiRequest along with
        // the callback.
        new ApiRequest(context, formType == 1 ? urlRegister : urlForgot, Request.Method.POST, params, new ApiRequest.ApiCallback() {
           @Override
           public void onSuccess(String response) {
               try {
                   JSONObject result = new JSONObject(response);
                   if (result.getInt("code") == 1) {

                       if(formType == 1) //signUp
                       {
                           // On sign-up, the "data" object from the response is handed to
                           // onLoginSuccess.
                           AppUtils.getInstance().onLoginSuccess(context, result.getJSONObject("data"));
                       }
                       else //forgot password
                       {
                           //show dialog success then move to login screen

                           DialogHelper.getInstance().showDialog(context, getString(R.string.success_reset), new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   Intent move = new Intent(context, ActivityLogin.class);
                                   move.putExtra("phone_number", phoneNumber);
                                   startActivity(move);

                                   // finishAffinity closes this activity and every activity below
                                   // it in the task, so pressing back from login cannot return to
                                   // this flow.
                                   finishAffinity();
                               }
                           });
                       }
                   }
                   else //api error
                   {
                       // A code other than 1 logs the whole response and shows a generic error
                       // dialog.
                       Log.e("register fail", result + " = ");
                       MessageDialog.getInstance().showDialogWithFinish(context,
                               getString(R.string.error_occurred), false, false);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   MessageDialog.getInstance().showDialogWithFinish(context, getString(R.string.server_down), false, false);
               }
           }

           @Override
           public void onError(String response) {

           }

       }, loadingView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        this.context = this;

        setupViews();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
