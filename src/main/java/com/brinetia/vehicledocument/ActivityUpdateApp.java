package com.brinetia.vehicledocument;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.AppUtils;

import java.util.HashMap;

/**
 * Tells the user that a newer version is out and opens the address it can be had from, the
 * "android_url" of the intent's map extra.
 */
public class ActivityUpdateApp extends ActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        final HashMap<String, String> map = AppUtils.getInstance().getMapExtra(getIntent());
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("android_url"))));
            }
        });
    }
}
