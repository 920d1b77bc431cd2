/*
 * Settings menu with three text entries that open the language, change-password and terms screens.
 * initViews sets the header and attaches a click listener to each entry. It hides the
 * change-password entry when the session's officer flag is "1".
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.MyTextView;
import com.brinetia.utils.SessionManager;

public class ActivitySetting extends ActivityController {

    private Context context;
    private MyTextView languageText, changePwdText, termText;

    /**
     * The toolbar's up arrow acts like the back button; returning true marks the navigation as
     * handled.
     */
    @Override

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initViews() {
        setHeaderTitle(getString(R.string.menu_setting));
        languageText = findViewById(R.id.tv_language);
        changePwdText = findViewById(R.id.tv_change_pwd);
        termText = findViewById(R.id.tv_term);
        languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ActivityLanguage.class));
            }
        });

        changePwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ActivityChangePassword.class));
            }
        });

        termText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ActivityTerm.class));
            }
        });

        // A stored user session with a non-null officer flag is required here, because equals is
        // called on the flag. Any value other than "1" keeps the change-password entry visible.
        String isOfficer = SessionManager.getInstance(context).getUserSession().getIsOfficer();
        if (isOfficer.equals("1")) {
            changePwdText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The context is set before initViews, because the click handlers and the session lookup
        // use it.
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
