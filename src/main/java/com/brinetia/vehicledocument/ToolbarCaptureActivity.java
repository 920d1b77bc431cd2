/*
 * Hosts an embedded barcode scanner under the app's header. A CaptureManager is tied to the
 * DecoratedBarcodeView, set up from the launching intent and started in onCreate. Each lifecycle
 * callback is then passed on to it, so the camera follows the activity's pause, resume, save and
 * destroy.
 */
package com.brinetia.vehicledocument;

import android.os.Bundle;
import android.view.KeyEvent;

import com.brinetia.utils.ActivityController;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ToolbarCaptureActivity extends ActivityController {
    private DecoratedBarcodeView barcodeView;
    private CaptureManager barcodeCapture;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setHeaderTitle(getString(R.string.activity_scan));

        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        barcodeCapture = new CaptureManager(this, barcodeView);
        // Reads the scan options from the intent that started this activity, plus any saved state,
        // before decoding begins.
        barcodeCapture.initializeFromIntent(getIntent(), savedInstanceState);
        barcodeCapture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeCapture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key press first; the default handling runs only if the
        // scanner does not use the key.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeCapture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeCapture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The capture manager adds its own state to the same bundle that initializeFromIntent
        // reads when the activity is recreated.
        barcodeCapture.onSaveInstanceState(savedInstanceState);
    }
}
