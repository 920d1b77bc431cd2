/*
 * Report form: the user writes a note, may attach a picture, and sends both with the device
 * position as a multipart POST. setupViews wires the image picker and the send button, asks for
 * location and storage permissions, and pre-fills the note with a code when the starting intent
 * carries one. The send button checks the note and asks for confirmation when no picture was
 * chosen. submitReport then builds the request from the description, photoBitmap, latitude,
 * longitude and qrCode fields. On success a dialog leads to ActivityReportDetail for the new
 * report id and closes this screen.
 */
package com.brinetia.vehicledocument;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.DialogHelper;
import com.brinetia.utils.ImagePicker;
import com.brinetia.utils.MessageDialog;
import com.brinetia.utils.MultipartRequest;
import com.brinetia.utils.MyEditText;
import com.brinetia.utils.SessionManager;
import com.brinetia.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReport extends ActivityController {

    private final static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Requested at setup and again on a picker tap while missing, both times with request code 1,
     * the same code the location request uses.
     */
    private final static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private long startTime = 0;
    private Context mContext;
    private ImageView imageView;
    private Button reportButton;
    private MyEditText noteInput;
    /**
     * Set only by a picker result that returns a bitmap. While null, the request carries no
     * attachment part and the send button asks for confirmation first.
     */
    private Bitmap photoBitmap;
    private Uri photoUri;
    private ProgressDialog progressDialog = null;
    private String emptyText = "";
    /**
     * Stays "" when the intent carries no map extra, so the qrcode field is then sent empty.
     */
    private String qrCode = "";
    /**
     * Set from the trimmed note on each send tap and read by getParams when Volley builds the
     * body, so it has to be set before submitReport runs.
     */
    private String description;
    private RelativeLayout loadingLayout;
    /**
     * Used as sent values unless a location fix is returned during setup or once the location
     * permission is granted.
     */
    private double latitude = 11.573496;
    private double longitude = 104.918435;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        mContext = this;
        setupViews();

        AppUtils.getInstance().setupUI(findViewById(R.id.linear_report));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    /**
     * When storage permission is missing, a tap only asks for it and does not open the picker, so
     * the user has to tap again after granting it. Otherwise the picker result comes back to
     * onActivityResult under request code 99.
     */
    private void attachImagePicker(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.getInstance().checkPermissions(mContext, storagePermissions)) {
                    ActivityCompat.requestPermissions((Activity) mContext, storagePermissions, 1);
                } else {
                    Intent chooseImageIntent = ImagePicker.getImageIntent(mContext);
                    startActivityForResult(chooseImageIntent, 99);
                }
            }
        });
    }

    private void setupViews() {
        setHeaderTitle(getString(R.string.menu_report));

        imageView = findViewById(R.id.img_note);
        noteInput = findViewById(R.id.txt_note);
        reportButton = findViewById(R.id.btn_report);

        AppUtils.getInstance().setFont(mContext, reportButton);

        loadingLayout = findViewById(R.id.layout_loading);

        // Both the preview image and the "choose image" label open the picker.
        attachImagePicker(imageView);
        attachImagePicker(findViewById(R.id.tv_choose_img));

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("bitmap",String.valueOf(photoBitmap));
                // Example: opened with code ABC, an untouched note reads "Code: [ABC] \n", trims
                // to "Code: [ABC]" and passes the empty check, so a report can be sent with only
                // the code line.
                description = noteInput.getText().toString().trim();
                if (AppUtils.getInstance().isEmpty(description)) {

                    ToastHelper.showToast(getString(R.string.fill_information), mContext, null, 3);
                } else {
                    if (photoBitmap != null) {

                        submitReport();
                    } else {

                        // no image chosen: ask before sending the report without one
                        DialogHelper.getInstance().showConfirmDialog(mContext, null,
                                getString(R.string.confirm_no_image),
                                getString(R.string.ok), getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        submitReport();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                    }


                }
            }
        });

        requestLocation();

        if (!AppUtils.getInstance().checkPermissions(mContext, storagePermissions)) {
            ActivityCompat.requestPermissions((Activity) mContext, storagePermissions, 1);
        }
        // A map extra's "value" entry becomes qrCode and heads the note. The cursor then moves to
        // the end: after "Code: [ABC] \n" it sits at position 13, so typing continues on the next
        // line.
        HashMap<String, String> mapValues = AppUtils.getInstance().getMapExtra(getIntent());
        if (mapValues != null) {
            qrCode = mapValues.get("value");
            noteInput.setText("Code: [" + qrCode + "] \n");

            int position = noteInput.getText().length();
            noteInput.setSelection(position);
        }

    }

    /**
     * Asks for the location permission when it is missing; otherwise reads the coordinates.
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
     * Shows the loading layout before queuing the request; both the finally block and the error
     * listener hide it again.
     */
    private void submitReport() {
        loadingLayout.setVisibility(View.VISIBLE);
        final String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[8];

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.d("response", response.statusCode + new String(response.data));
                try {

                    JSONObject obj = new JSONObject(new String(response.data));
                    Log.e("data", obj + "");
                    // Only "code" equal to 1 counts as success; any other code shows the
                    // operation-failed toast without closing the screen.
                    if (obj.getInt("code") == 1) {

                        final JSONObject data = obj.getJSONObject("data");

                        String lang = AppUtils.getInstance().getLocalString(mContext, "lang.txt");
                        final String id = data.getString("id");
                        Log.e("res lang",id+" == "+lang);
                        // The message key follows the stored language: "en" reads "message_en",
                        // and an empty language file falls back to "message_km". A missing key
                        // throws into the catch, and an empty message falls back to
                        // succeed_create_report.
                        String msg = data.getString("message_" + (AppUtils.getInstance().isEmpty(lang) ? "km" : lang));
                        Log.e("res",id+" == "+msg);
                        MessageDialog.getInstance().showDialogWithListener(mContext,
                                AppUtils.getInstance().isEmpty(msg) ?
                                        mContext.getString(R.string.succeed_create_report) : msg,
                                true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog's button opens the detail screen for the new
                                        // id, then closes this activity and dismisses the dialog.
                                        HashMap<String, String> mapValues = new HashMap<>();
                                        mapValues.put("id", id);
                                        AppUtils.getInstance().openActivity(mContext, ActivityReportDetail.class, mapValues);
                                        AppUtils.getInstance().closeActivity((Activity) mContext);
                                        MessageDialog.getInstance().dismissDialog();

                                    }
                                });
                    } else {
                        ToastHelper.showToast(mContext.getString(R.string.operation_fail), mContext, null, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("response error", e.getMessage() + "");

                    MessageDialog.getInstance().showDialogWithFinish(mContext, getString(R.string.server_down), false, false);
                } finally {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
                MessageDialog.getInstance().showDialogWithFinish(mContext, getString(R.string.server_down), false, false);
                Log.e("error", volleyError.getMessage() + " "
                        + (volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : null));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                UserInfo user = SessionManager.getInstance(mContext).getUserSession();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + user.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("description", description);
                params.put("lat", latitude + "");
                params.put("lng", longitude + "");
                params.put("app_name", "Vehicle Document Verification");
                params.put("device_os", "android");
                params.put("qrcode", qrCode + "");

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                if (photoBitmap != null) {
                    params.put("attachment", new DataPart(imagename + ".png", AppUtils.getInstance().bitmapToBytes(photoBitmap)));
                }
                return params;
            }
        };

        // With Volley's DefaultRetryPolicy, a timeout of 20000 ms, 1 retry and multiplier 1 give
        // the retry 20000 + 20000 × 1 = 40000 ms. That makes at most two attempts before the error
        // listener runs.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1f));

        //adding the request to volley
        ApiRequest.getRequestQueue(mContext).add(multipartRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        try {

            Log.e("data intent ", intentData+"---");
            // Only the picker's code 99 is handled; any exception while reading its result is
            // logged and swallowed, so the screen keeps its current photo.
            switch (requestCode) {
                case 99:
                    // The photo, the preview and the hidden label change only when a bitmap comes
                    // back, so a cancelled picker keeps the photo chosen before.
                    Bitmap picked = ImagePicker.getBitmap(this, resultCode, intentData);
                    if (picked != null) {
                        photoBitmap = picked;
                        photoUri = ImagePicker.getUri(this, resultCode, intentData);
                        imageView.setImageBitmap(photoBitmap);
                        findViewById(R.id.tv_choose_img).setVisibility(View.GONE);
                    }
                    break;

            }
        }catch (Exception e){
            Log.e("Error ", e.getMessage()+"---");

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is shared by the storage and location requests, so either reply comes here, and
        // an empty grantResults is ignored. Otherwise the location permission is checked again,
        // and coordinates are read whenever it is now held, whichever request was answered.
        if (requestCode != 1 || grantResults.length <= 0) {
            return;
        }
        if (AppUtils.getInstance().checkPermissions(mContext, locationPermissions)) {
            requestLocation();
        }
    }
}
