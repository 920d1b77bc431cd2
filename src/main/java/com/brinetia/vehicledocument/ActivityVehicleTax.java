package com.brinetia.vehicledocument;

import android.os.Bundle;

import com.brinetia.utils.ActivityController;

/**
 * How the yearly tax on a vehicle is paid.
 */
public class ActivityVehicleTax extends ActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_tax);
        setHeaderTitle(getString(R.string.menu_vehicle_tax));
    }
}
