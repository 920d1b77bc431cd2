/*
 * Home screen with a navigation drawer that lets the user scan a QR code, check it against the
 * server and open the result, or move to the report, tax, contact, report list and settings
 * screens. onCreate builds everything through setupViews, which also reads the device position
 * and, when the session user has not accepted the terms, fetches and shows the terms dialog. A
 * scan started from the scan card or the drawer comes back through onActivityResult, which stores
 * the text in qrValue and calls verifyScannedCode. That request sends qrValue together with the
 * latitude and longitude fields that requestLocation fills.
 */
package com.brinetia.vehicledocument;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.DialogHelper;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MyTextView;
import com.brinetia.utils.SessionManager;
import com.brinetia.utils.ToastHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityMain extends ActivityController implements View.OnClickListener {

    /**
     * The same array goes to the permission check, the permission request and the location lookup,
     * so all three work on the same pair of permissions.
     */
    private final static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private boolean isScanning = false;
    private Boolean flag = false;
    private int count = 0;
    private Context mContext;
    private Typeface typeface;
    private Dialog infoDialog;
    private String originCode;
    private String qrValue;
    private RelativeLayout loadingLayout;
    /**
     * These stay 0.0 until a fix is read, and the scan request then sends lat "0.0" and lng "0.0";
     * latitude + "" turns the double into its decimal text.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * If the package lookup below throws, this keeps "1.0" and the version label is not set at
     * all, because setText comes after the throwing call.
     */
    String appVersion =  "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Used for the three cards on the home layout, which open their screen through AppUtils on
     * each tap; the drawer entries go through onClick and launchActivityDelayed instead.
     */
    private void openActivityOnClick(View view, final Class clasz) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().openActivity(mContext, clasz);
            }
        });
    }

    /**
     * Starts clasz 300 ms later; onClick closes the drawer right after calling this, so the drawer
     * begins closing before the new screen is started.
     */
    private void launchActivityDelayed(final Class clasz) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mContext, clasz));
            }
        }, 300);
    }

    /**
     * The toolbar is made the support action bar before the drawer toggle is built with it, and
     * syncState runs after the listener is added so the toolbar indicator matches the drawer's
     * current state.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        try {
             appVersion = mContext.getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            MyTextView tv_version = findViewById(R.id.tv_version);
            tv_version.setText(getString(R.string.app_version) + " " + appVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setNavigationListeners();
        // One session read supplies both the header name here and the terms flag checked at the
        // end of this method.
        UserInfo userInfo = SessionManager.getInstance(mContext).getUserSession();

        ((MyTextView) findViewById(R.id.header_fullname)).setText(userInfo.getFullName());
        loadingLayout = findViewById(R.id.layout_loading);

        // The scan card calls the same startQrScan that the drawer's scan entry uses, but without
        // a delay or a drawer close.
        findViewById(R.id.linear_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQrScan();
            }
        });

        openActivityOnClick(findViewById(R.id.linear_report), ActivityReport.class);
        openActivityOnClick(findViewById(R.id.linear_contact_us), ActivityContactUs.class);
        openActivityOnClick(findViewById(R.id.linear_tax), ActivityVehicleTax.class);

        // Coordinates are read during setup, and again in onRequestPermissionsResult once the
        // permission is granted.
        requestLocation();

        String local = AppUtils.getInstance().getLocalString(mContext, "lang.txt");
        Log.e("term",userInfo.isTermCondition()+" abc "+local);
        // When the session user has not accepted the terms, the terms text is fetched and shown;
        // when they have, no request is made.
        if (!userInfo.isTermCondition()) {

            showTermsDialog();
        }
    }

    private void setNavigationListeners() {
        findViewById(R.id.nav_scan).setOnClickListener(this);
        findViewById(R.id.nav_tax).setOnClickListener(this);
        findViewById(R.id.nav_report).setOnClickListener(this);
        findViewById(R.id.nav_contact).setOnClickListener(this);
        findViewById(R.id.nav_setting).setOnClickListener(this);
        findViewById(R.id.nav_report_list).setOnClickListener(this);
        findViewById(R.id.nav_logout).setOnClickListener(this);
    }

    /**
     * Without the permission this only asks for it with request code 1 and leaves the coordinates
     * as they are; the actual read happens when onRequestPermissionsResult calls this method
     * again. With the permission, a null location also keeps the previous values.
     */
    private void requestLocation() {
        if (!AppUtils.getInstance().checkPermissions(mContext, locationPermissions)) {
            ActivityCompat.requestPermissions((Activity) mContext, locationPermissions, 1);
        } else {
            Location loc = AppUtils.getInstance().getLocation(mContext, locationPermissions);
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        }

    }

    /**
     * ZXing's IntentIntegrator starts ToolbarCaptureActivity for a result with the beep off,
     * orientation unlocked and a "module" extra. Its reply arrives in onActivityResult, where
     * parseActivityResult recognises it.
     */
    private void startQrScan() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setCaptureActivity(ToolbarCaptureActivity.class);
        intentIntegrator.addExtra("module","petdocs");
        intentIntegrator.setPrompt(" ");
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.initiateScan();
    }


    /**
     * Posts qrValue, latitude and longitude as form fields, with the session token as a bearer
     * header and the method header "byQR". The URL joins three entries of AppConstants.urls.
     */
    private void verifyScannedCode() {
        UserInfo user = SessionManager.getInstance(this).getUserSession();
        String token = user.getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("value", qrValue);
        params.put("lat", latitude + "");
        params.put("lng", longitude + "");

        originCode = null;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + token);
        headers.put("X-GDCE-MOBILE-METHOD", "byQR");
        Log.e("params_api", params + " == " + headers.keySet());
        String url = AppConstants.urls[0] + AppConstants.urls[2] + AppConstants.urls[3];
        new ApiRequest(mContext, url, Request.Method.POST, params, headers, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);
                    // Only status true with type "VD" opens the vignette result; status false or
                    // any other type shows the not-found dialog. A missing key or an unparseable
                    // body throws JSONException, which lands in the catch and shows the
                    // server-down dialog.
                    if (objResponse.getBoolean("status")) {
                        if (objResponse.getString("type").equals("VD")) {

                            Intent intent = new Intent(mContext, ActivityResultVignette.class);
                            // Appending "" turns the JSONObject into its JSON text so it fits a
                            // string extra; the receiving screen gets text, not an object.
                            intent.putExtra("data", objResponse.getJSONObject("data") + "");
                            intent.putExtra("origin", originCode);
                            intent.putExtra("value", qrValue);
                            mContext.startActivity(intent);

                        } else {
                            DialogHelper.getInstance().showDialog(mContext, getString(R.string.not_found), getString(R.string.close));
                        }
                    } else {

                        DialogHelper.getInstance().showDialog(mContext, getString(R.string.not_found), getString(R.string.close));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialog.getInstance().showDialogWithFinish(mContext, getString(R.string.server_down), false, false);
                }
            }

            @Override
            public void onError(String error) {
            }
        }, loadingLayout);
    }


    /**
     * Sends a GET with the bearer token and passes the whole response body to TermsDialog
     * unchanged.
     */
    private void showTermsDialog() {
        HashMap<String, String> params = new HashMap<>();

        UserInfo user = SessionManager.getInstance(mContext).getUserSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + user.getToken());
        Log.e("user",user+"");
        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[14];


        new ApiRequest(mContext, url, Request.Method.GET, params, headers, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    // Kept in the field so the key listener can ask whether this dialog is still
                    // showing.
                    infoDialog = new TermsDialog(mContext, response);
                    infoDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(android.content.DialogInterface dialog, int keyCode,
                                             android.view.KeyEvent event) {
                            // Back while the dialog is showing finishes the whole activity, so the
                            // user cannot reach the home screen without the terms.
                            if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                                Log.e("back key pressed","Back key pressed");
                                if( infoDialog.isShowing()){
                                    finish();
                                }
                            }
                            // Returning true marks every key as handled, so the dialog never
                            // processes any key itself; in particular, back does not just dismiss
                            // it.
                            return true;
                        }
                    });
                    infoDialog.show();

                }catch (Exception e){

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {

            }
        }, findViewById(R.id.layout_loading));


    }

    /**
     * Pads the text with two spaces on each side, so "Done" becomes "  Done  ", before handing it
     * to ToastHelper with the given type; the cancelled-scan path passes type 1.
     */
    public void showMessage(String msg,int type) {
        msg = "  " + msg + "  ";
        ToastHelper.showToast(msg,this,typeface,type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not ZXing's, and those go on
        // to super. A non-null result with null contents means the scanner closed without reading
        // a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.e("result", result + "");
        if (result != null) {
            if (result.getContents() == null) {
                showMessage(getString(R.string.close_scan), 1);
            } else {
                qrValue = result.getContents();
                Log.e("vsc", qrValue);
                verifyScannedCode();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again rather than read from grantResults. When it is held,
        // requestLocation now takes its read branch and fills the coordinates; after a denial they
        // keep their earlier values.
        if (requestCode == 1 && AppUtils.getInstance().checkPermissions(mContext, locationPermissions)) {
            requestLocation();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            Log.e("dialog 1", "false");

        }
    }


    @Override
    public void onClick(View view) {
        // Drawer entries other than scan and logout open their screen after a 300 ms delay.
        // Whatever entry was tapped, the drawer is closed after the switch, including for logout,
        // whose confirm dialog stays up.
        switch (view.getId()) {
            case R.id.nav_scan:
                startQrScan();
                break;
            case R.id.nav_contact:
                launchActivityDelayed(ActivityContactUs.class);
                break;
            case R.id.nav_tax:
                launchActivityDelayed(ActivityVehicleTax.class);
                break;
            case R.id.nav_report:
                launchActivityDelayed(ActivityReport.class);
                break;
            case R.id.nav_report_list:
                launchActivityDelayed(ActivityReportList.class);
                break;
            case R.id.nav_setting:
                launchActivityDelayed(ActivitySetting.class);
                break;
            case R.id.nav_logout:
                // OK hands this activity to AppUtils.logout; Close only dismisses the dialog and
                // leaves the session as it is.
                DialogHelper.getInstance().showConfirmDialog(mContext, null,
                        getString(R.string.confirm_logout),
                        getString(R.string.ok), getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppUtils.getInstance().logout(ActivityMain.this);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

}
