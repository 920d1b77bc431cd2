/*
 * Holds app-wide helpers reached through a lazily created singleton: form checks, date
 * reformatting, image loading, keyboard hiding, permission and location lookups, and screen
 * navigation. Login state lives in two places. One is a "status.txt" flag in the "Pre_Local"
 * preferences file, written here; the other is the user and token kept by SessionManager.
 * onLoginSuccess sets both and logout clears both. openActivity puts a map under the "map" extra,
 * and getMapExtra reads it back in the opened screen.
 */
package com.brinetia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinetia.vehicledocument.ActivityMain;
import com.brinetia.vehicledocument.ActivitySignUp;
import com.brinetia.vehicledocument.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static AppUtils instance;
    /**
     * Reassigned to the "Pre_Local" preferences on each read or write, so it holds no state
     * between calls.
     */
    private SharedPreferences prefs;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Reads key from the private "Pre_Local" file; a missing key yields an empty string.
     */
    public String getLocalString(Context context, String key) {
        String value = "";
        prefs = context.getSharedPreferences("Pre_Local", Context.MODE_PRIVATE);
        if (prefs != null) {
            value = prefs.getString(key, "");
        }
        return value;
    }

    /**
     * Parses sDate with the valueIn pattern and formats the result with valueOut, both in the
     * default locale. Text that does not match valueIn, such as "abc" against "yyyy-MM-dd",
     * returns "N/A".
     */
    public String convertDate(String sDate, String valueIn, String valueOut) {
        String sResult = "N/A";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(valueIn);
            Date date = sdf.parse(sDate);

            sdf = new SimpleDateFormat(valueOut);
            sResult = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sResult;
    }

    public HashMap<String, String> getMapExtra(Intent intent) {
        HashMap<String, String> map = null;
        if (intent != null) {
            try {
                // Reads the extra written by openActivity. No intent or no extra gives null, and
                // an extra that is not a HashMap is caught and also gives null.
                map = (HashMap<String, String>) intent.getSerializableExtra("map");
            } catch (Exception e) {
                return null;
            }
        }
        return map;
    }

    public void logout(Activity activity) {
        // The sign-up screen is started and the current task closed before the "status.txt" flag
        // and the session are wiped.
        openActivityClearTask(activity, ActivitySignUp.class);
        saveLocalString(activity, "status.txt","");
        SessionManager.getInstance(activity).clearSession();
    }

    public void openActivityClearTask(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // CLEAR_TOP with NEW_TASK, followed by finishAffinity, closes the calling activity and
        // those below it in its task, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        // The no_img drawable shows while loading and on failure; both the source and the resized
        // images are disk-cached.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.no_img)
                .error(R.drawable.no_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void openActivity(Context context, Class<?> cls, HashMap<String, String> map) {
        openActivity(context, cls, map, false);
    }

    public void openActivity(Context context, Class<?> cls) {
        openActivity(context, cls, null, false);
    }

    /**
     * map travels as a Serializable extra under "map". isClear adds CLEAR_TOP and NEW_TASK but,
     * unlike openActivityClearTask, does not finish the caller. Any exception from starting the
     * activity is discarded.
     */
    public void openActivity(Context context, Class<?> cls, HashMap<String, String> map, boolean isClear) {
        try {
            Intent intent = new Intent(context, cls);
            if (map != null) {
                intent.putExtra("map", map);
            }
            if (isClear) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void saveLocalString(Context context, String key, String value) {
        prefs = context.getSharedPreferences("Pre_Local", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    /**
     * context must be an Activity. "status.txt" is set to "1" only after the session is saved. If
     * "user" or "token" is missing, no status or session is saved and no navigation happens.
     */
    public void onLoginSuccess(Context context, JSONObject obj) {
        try {
            SessionManager.getInstance(context).saveSession(obj.getString("user"), obj.getString("token"));
            saveLocalString(context, "status.txt", "1");
            openActivityClearTask((Activity) context, ActivityMain.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFont(Context context, Button... button) {
        // The "mef1.ttf" asset is loaded again on each call and applied to every button passed.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "mef1.ttf");
        for (Button item : button) {
            item.setTypeface(font);
        }
    }

    public void hideKeyboardOnClick(View view) {
        // Replaces any click listener the view already has.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) view.getContext().
                                getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * A touch on view, or on any view inside it, that is not a text field hides the soft keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally after the keyboard is hidden.
                    return false;
                }
            });
        }
        // Recurses into every child, so one call on a root layout covers the views present at that
        // moment; views added later get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void closeActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Returns false at the first permission that is not granted. It returns true below API 23,
     * with a null context or a null array, or when no permissions are given.
     */
    public boolean checkPermissions(Context context, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null) {
            for (String item : permission) {
                if (ActivityCompat.checkSelfPermission(context,item) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setLocale(Context context, String language) {
        // Sets the JVM default locale and updates the context's resources with a new configuration
        // that carries only that locale. Text already shown on screen keeps its old strings.
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new  android.content.res.Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public boolean isEmpty(String value) {
        // The literal text "null" also counts as empty.
        if (value == null || value.equals("") || value.equals("null") || value.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPhoneNumber(String phoneNoStr) {
        // Needs a non-empty value that fully matches Android's Patterns.PHONE.
        if (!isEmpty(phoneNoStr) && Patterns.PHONE.matcher(phoneNoStr).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one field is blank after trimming, such as "  "; with no fields
     * given it returns false.
     */
    public boolean hasEmptyField(EditText... et) {
        for (EditText item : et) {
            String str = item.getText().toString().trim();
            if (str == null || str.isEmpty() || str.length() <= 0) {
                return true;
            }
        }
        return false;
    }

    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        return stream.toByteArray();
    }

    /**
     * Returns null when both the GPS and network providers are off, after showing a dialog that
     * can open location settings. It also returns null when neither location permission is
     * granted, after requesting permission with request code 1; the answer goes to the Activity's
     * onRequestPermissionsResult. context must be an Activity for that request.
     */
    public Location getLocation(final Context context, String[] permission) {
        LocationManager locationManager;
        Location location = null;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Only enabled providers are listed, so only those are asked for a last known location.
        List<String> providers = locationManager.getProviders(true);

        // Any exception in the lookup is caught and ignored, so the method returns the best fix
        // found so far, or null, instead of throwing.
        try {
            if (!isGPS && !isNetWorkEnable) {

                DialogHelper.getInstance().showDialog(context, null, context.getString(R.string.location_disable), context.getString(R.string.ok),
                        context.getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            } else {
                // Either the fine or the coarse permission is enough to read locations.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, permission, 1);
                } else {
                    // keep the most accurate last known location among the enabled providers
                    for (String provider : providers) {
                        Location l = locationManager.getLastKnownLocation(provider);
                        if (l != null) {
                            if (location != null) {
                                float accuracy = l.getAccuracy();
                                // Accuracy is a radius in metres, so smaller is better. With GPS
                                // at 8 m and network at 30 m, the GPS fix is kept whatever order
                                // the providers are checked in.
                                if (accuracy < location.getAccuracy()){
                                    location = l;
                                }
                            } else {
                                location = l;
                            }
                        }
                    }
                    Log.e("my location", location.getLatitude()+" == "+location.getLongitude());
                }
            }
        } catch (Exception e) {

        }
        return location;
    }
}
