/*
 * Robolectric tests of the scan flow. The `scan` helper taps a scan control on the main screen and
 * checks that the capture activity was launched. It then hands back either a cancelled result or a
 * QR result for a given value. Each test logs in first and then checks what follows: the toast,
 * the not-found alert, the result screen's fields, or the report note.
 */
package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanTest extends AppTest {

    /** Taps id on the main screen and returns the scanner's intent; value null cancels the scan. */
    private static Intent scan(ActivityMain main, int id, String value) {
        // Clearing the queue first makes sure the next started activity is the one this click
        // launched, not one left from an earlier step.
        shadowOf(main).clearNextStartedActivities();
        click(main, id);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolbarCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // A null value returns RESULT_CANCELED with no data. Any other value returns RESULT_OK
        // with an intent carrying that value and the format QR_CODE.
        shadowOf(main).receiveResult(capture, value == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, value == null ? null
                : new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, value).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        return capture;
    }

    @Test
    public void scanOpensCaptureScreenAndCancelShowsToast() {
        ActivityMain main = login("012345678", "secret1");
        Intent capture = scan(main, R.id.linear_scan, null);
        // The cancel toast is expected to have two spaces on each side of the text.
        assertEquals("  " + main.getString(R.string.close_scan) + "  ", toast());
        // The capture screen is built from the intent the main screen actually sent, so its title
        // and scanner view are checked as launched.
        ToolbarCaptureActivity screen = Robolectric.buildActivity(ToolbarCaptureActivity.class, capture).setup().get();
        assertEquals(screen.getString(R.string.activity_scan), screen.getSupportActionBar().getTitle());
        assertNotNull(screen.findViewById(R.id.zxing_barcode_scanner));
        // The navigation item must open the same capture screen as the main scan control.
        scan(main, R.id.nav_scan, null);
    }

    @Test
    public void checkSendsLocationAndOpensResultOrNotFound() {
        ActivityMain asking = login("012345678", "secret1");
        grantLocation(asking);
        scan(asking, R.id.linear_scan, "VD-2023-004567");
        next(asking, ActivityResultVignette.class);
        // After location is granted, the scanned value goes out with the coordinates 11.5625 and
        // 104.9.
        waitFor(() -> console.contains("verify-document value=VD-2023-004567 lat=11.5625 lng=104.9"));
        ActivityMain main = login("012345678", "secret1");
        scan(main, R.id.linear_scan, "VD-0000-NOPE");
        // An unknown code shows the not-found alert rather than opening the result screen.
        assertEquals(main.getString(R.string.not_found), shadowOf(alert()).getMessage());
        scan(main, R.id.linear_scan, "VD-2024-000123");
        next(main, ActivityResultVignette.class);
        waitFor(() -> console.contains("verify-document value=VD-2024-000123 lat=11.5625 lng=104.9"));
    }

    @Test
    public void resultShowsEveryFieldAsSent() {
        ActivityMain main = login("012345678", "secret1");
        scan(main, R.id.linear_scan, "VD-2024-000123");
        ActivityResultVignette result = next(main, ActivityResultVignette.class);
        int[] ids = {R.id.txtRegNbr, R.id.txtVehicleNbr, R.id.txtCusOffice, R.id.txtRegDate, R.id.txtDecCode, R.id.txtDecName,
                R.id.txtCmpCode, R.id.txtCmpName, R.id.txtItemDes, R.id.txtChassis, R.id.txtEngine, R.id.txtVignette};
        String[] shown = {"C 10482", "2024 V 2024-0731", "KHPNH01 Phnom Penh Dry Port Customs Office", "18/03/2024", "D-58213",
                "Mekong Star Logistics Co., Ltd.", "C-10447", "Angkor Auto Trading Co., Ltd.",
                "Passenger car, 5 seats, 2.0 L petrol, white", "KH9SAM20X4P012345", "G4NA-8812345", "VG-24-0087312"};
        // The two arrays line up by index, so the view at ids[i] must show shown[i]; both hold 12
        // entries.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(result, ids[i]));
        }
        scan(main, R.id.linear_scan, "VD-2023-004567");
        result = next(main, ActivityResultVignette.class);
        String na = result.getString(R.string.na);
        // For VD-2023-004567, declarant code, declarant name and vignette all fall back to the na
        // string.
        assertEquals(na + na + na, text(result, R.id.txtDecCode) + text(result, R.id.txtDecName) + text(result, R.id.txtVignette));
    }

    @Test
    public void reportFromResultHasCodeInNote() {
        ActivityMain main = login("012345678", "secret1");
        scan(main, R.id.linear_scan, "VD-2024-000123");
        ActivityResultVignette result = next(main, ActivityResultVignette.class);
        click(result, R.id.image);
        ActivityReport report = next(result, ActivityReport.class);
        // The note puts the scanned code in brackets, followed by a space and a newline.
        assertEquals("Code: [VD-2024-000123] \n", text(report, R.id.txt_note));
    }
}
