/*
 * Shows a full-screen splash and reads three values from local text files. After a fixed delay it
 * asks the server for the latest Android app version and compares it with the installed
 * versionCode. If the server's version is higher, it opens the update screen with the download URL
 * from the response. Otherwise it picks the next screen from the local flags: status "1" opens the
 * main screen, instruction "1" opens sign-up, and anything else opens the instruction pages. Each
 * branch finishes the splash before it starts the next screen.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplashScreen extends ActivityController {
    private Context context;
    /**
     * Delay in milliseconds (3000 is three seconds) between the splash appearing and the version
     * request being sent.
     */
    private final int splashDelay = 3000;
    private String language, instruction, status;

    /**
     * Holds the server's version as text; it is parsed as an int only when it is compared with
     * versionCode.
     */
    String latestVersion = "";
    /**
     * Stays 0 if the package lookup fails, so any positive server version then counts as newer;
     * for example, a server value of "5" against 0 opens the update screen.
     */
    int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // and the fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);
        context = this;

        loadConfig();
    }

    private void loadConfig() {
        // The language value is read here but is only ever logged; instruction and status decide
        // the route taken in checkVersionAndNavigate.
        language = AppUtils.getInstance().getLocalString(context, "lang.txt");
        instruction = AppUtils.getInstance().getLocalString(context, "instruction.txt");
        status = AppUtils.getInstance().getLocalString(context, "status.txt");

        // A Handler built with no looper uses the current thread's looper, so the delayed check
        // runs on the UI thread, where starting activities is allowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersionAndNavigate();
            }
        }, splashDelay);

        Log.e("splash", language + " == " + instruction + " == " + status);
    }

    private void checkVersionAndNavigate() {
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            Log.d("version Code", versionCode + "");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The endpoint URL is built by joining three entries of AppConstants.urls.
        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[9];

        //APP_VERSION check
        new ApiRequest(context, url, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                Log.e("success req", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a response code of 1 leads to any navigation; other codes, and JSON
                    // that fails to parse, leave the splash showing and do nothing more.
                    if(jsonObject.getInt("code") == 1)
                    {
                        JSONObject json = jsonObject.getJSONObject("data");

                        latestVersion = json.getString("android_app_version");

                        // This is a numeric comparison, not a text one: a server value of "12"
                        // against an installed 11 opens the update screen, while "11" against 11
                        // falls through to the normal routing.
                        if(Integer.parseInt(latestVersion) > versionCode) //a newer version is available
                        {
                            finish();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("android_url", json.getString("android_url"));

                            AppUtils.getInstance().openActivity(context, ActivityUpdateApp.class, params);
                        }
                        else
                        {
                            // Status is checked before instruction, so status "1" goes to the main
                            // screen whatever the instruction value is.
                            if(!AppUtils.getInstance().isEmpty(status) && status.equals("1"))
                            {
                                finish();

                                startActivity(new Intent(context, ActivityMain.class));
                            }
                            else if(!AppUtils.getInstance().isEmpty(instruction) && instruction.equals("1"))
                            {
                                finish();

                                startActivity(new Intent(context, ActivitySignUp.class));
                            }
                            else
                            {
                                // This branch is reached when neither flag is "1", including when
                                // either local string is empty.
                                finish();

                                startActivity(new Intent(context, ActivityInstruction.class));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Log.e("error req", error);
            }
        }, null);

    }
}
