package com.brinetia.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinetia.vehicledocument.R;

/**
 * The base of every screen. Each screen opens in the language saved under "lang.txt"; an empty
 * value counts as Khmer.
 */
public class ActivityController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String lang = AppUtils.getInstance().getLocalString(this, "lang.txt");
        AppUtils.getInstance().setLocale(this, AppUtils.getInstance().isEmpty(lang) ? "km" : lang);
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the layout's Toolbar the action bar, with the given title and a back arrow.
     */
    public void setHeaderTitle(String title) {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
