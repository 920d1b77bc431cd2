/*
 * A static screen: the activity_contact_us layout under a toolbar titled with the contact menu
 * string.
 */
package com.brinetia.vehicledocument;

import android.os.Bundle;

import com.brinetia.utils.ActivityController;

/**
 * The customs office's address and contacts.
 */
public class ActivityContactUs extends ActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setHeaderTitle(getString(R.string.menu_contact));
    }
}
