/*
 * Lets the user switch the app language between English and Khmer, stored as "en" or "km" in the
 * local file lang.txt. On start it reads the stored code. "en" puts a check on the English row and
 * makes only the Khmer row clickable, and any other or missing value puts the check on Khmer and
 * makes only the English row clickable. Picking the other language asks for confirmation, saves
 * the new code and restarts the app from the splash screen.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.DialogHelper;
import com.brinetia.utils.MyTextView;

/**
 * An activity to change application language
 * ex: Khmer, English
 */

public class ActivityLanguage extends ActivityController {
    private Context context;
    private MyTextView tvKhmer, tvEng;

    private void initViews() {
        setHeaderTitle(getString(R.string.activity_language));
        tvKhmer = findViewById(R.id.tv_khmer);
        tvEng = findViewById(R.id.tv_english);

        setupLanguageSelection();

    }

    private void setupLanguageSelection() {


        // The code is read only once when the screen opens. The listeners are never rebuilt, since
        // a confirmed change restarts the app anyway.
        String strLang = AppUtils.getInstance().getLocalString(context, "lang.txt");

        Log.e("lang", strLang + " == ");
        // Example: "en" takes this branch, while "km", a missing value or any other text falls to
        // the else branch and is treated as Khmer.
        if (!AppUtils.getInstance().isEmpty(strLang) && strLang.equals("en")) {
            // if current language is English, then change to Khmer
            tvEng.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_flag_en, 0, R.drawable.baseline_check_circle_outline_black_18, 0);
            // Passing a color resource as the right drawable replaces the check icon on the row
            // that is not selected.
            tvKhmer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_flag_km, 0, R.color.white, 0);
            tvKhmer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogHelper.getInstance().showConfirmDialog(context, null, getString(R.string.confirm_change_language), getString(R.string.ok),
                            getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code is saved before restartApp so the restarted app
                                    // reads the new value.
                                    AppUtils.getInstance().saveLocalString(context, "lang.txt", "km");
                                    restartApp();

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancelling only closes the dialog and saves nothing.
                                    dialog.dismiss();
                                }
                            });

                }
            });

        } else {
            // if current language is Khmer, then change to English
            tvKhmer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_flag_km, 0, R.drawable.baseline_check_circle_outline_black_18, 0);
            tvEng.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_flag_en, 0, R.color.white, 0);
            tvEng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    DialogHelper.getInstance().showConfirmDialog(context, null, getString(R.string.confirm_change_language), getString(R.string.ok),
                            getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.getInstance().saveLocalString(context, "lang.txt", "en");
                                    restartApp();

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });

                }
            });


        }

    }

    /**
     * Starts the splash screen in a new task with CLEAR_TOP, then finishAffinity closes this
     * activity and those below it in the task, so the app comes back up from the splash screen.
     */
    private void restartApp() {
        Intent i = new Intent(context, ActivitySplashScreen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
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
