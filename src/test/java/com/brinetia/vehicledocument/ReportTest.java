/*
 * Tests reports end to end against the stub server. Each test registers a fresh user through
 * server routes, logs in through the app in English and waits for the terms dialog, then creates
 * reports through ActivityReport. The report id read from the detail screen's intent lets tests
 * match the server's console line and post office replies from outside the app. Helpers answer the
 * photo picker with a real 3×2 PNG file and call the swipe-refresh listener directly. They also
 * read the model Glide was given for an image view and build multi-pointer touch events for pinch
 * zoom.
 */
package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.TouchImageView;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTest {
    /**
     * A date shown in lists and detail: two-digit day and month and a four-digit year, then an
     * optional "at ". Two-digit hours and minutes follow, then one run of non-space characters.
     */
    private static final String DATE = "\\d\\d/\\d\\d/\\d{4} (at )?\\d\\d:\\d\\d \\S+";

    @Test
    public void createSendsNoteAndPhotoThenOpensDetail() throws Exception {
        registerAndLogin();
        ActivityReport report = start(ActivityReport.class, new Intent());
        // An empty note is refused with a toast before any dialog is shown.
        click(report, R.id.btn_report);
        assertEquals(report.getString(R.string.fill_information), toast());
        type(report, R.id.txt_note, "Seal broken");
        click(report, R.id.btn_report);
        // With a note but no photo, the app asks to confirm sending without an image. The negative
        // answer keeps the screen open so a photo can be picked.
        AlertDialog confirm = alert();
        assertEquals(report.getString(R.string.confirm_no_image), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pick(report);
        assertEquals(View.GONE, report.findViewById(R.id.tv_choose_img).getVisibility());
        // Width 3 is the picked PNG's width, showing the decoded file itself was placed in the
        // view.
        assertEquals(3, ((BitmapDrawable) report.<ImageView>findViewById(R.id.img_note).getDrawable()).getBitmap().getWidth());
        click(report, R.id.btn_report);
        // The literal English text holds because registerAndLogin stored en as the language.
        assertEquals("Your report has been sent.", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ActivityReportDetail detail = next(report, ActivityReportDetail.class);
        // Tapping OK starts the detail screen and finishes the report screen.
        assertTrue(report.isFinishing());
        waitFor(() -> "Seal broken".equals(text(detail, R.id.tv_desc)));
        // The detail image is loaded from the server's attachments path: report id, then a
        // numbered PNG.
        assertTrue(glideModel(detail.findViewById(R.id.img_report)).matches(server + "attachments/\\d+/\\d+\\.png"));
        String id = AppUtils.getInstance().getMapExtra(detail.getIntent()).get("id");
        // No location was granted here, so these coordinates differ from the 11.5625, 104.9 fix
        // the list test grants. The qrcode field is empty.
        waitFor(() -> console.stream().anyMatch(line -> line.matches("report-create id=" + id + " lat=11.573496 lng=104.918435 qrcode= attachment=\\d+\\.png")));
        // Every request, the report's too, goes through the app's one queue and its four network threads.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count());
    }

    @Test
    public void listShowsOwnReportsAndReloadsOnPull() throws Exception {
        registerAndLogin();
        ActivityReportList list = start(ActivityReportList.class, new Intent());
        // A new user has no reports, so the empty-state view becomes visible once the first load
        // answers.
        waitFor(() -> list.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        click(list, R.id.fab);
        ActivityReport report = next(list, ActivityReport.class);
        // The fix is granted before the report is sent, so the server log must show 11.5625 and
        // 104.9.
        grantLocation(report);
        type(report, R.id.txt_note, "Wrong plate");
        pick(report);
        click(report, R.id.btn_report);
        message();
        // Waiting for the server's log line makes sure the report is stored before the list is
        // refreshed.
        waitFor(() -> console.stream().anyMatch(line -> line.matches("report-create id=\\d+ lat=11.5625 lng=104.9 .*")));
        refresh(list);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_content).getVisibility());
        assertEquals("Wrong plate", text(row, R.id.tv_desc));
        assertTrue(text(row, R.id.tv_date).matches(DATE));
        // A report with no replies shows the waiting-for-reply label.
        assertEquals(list.getString(R.string.title_waiting_reply), text(row, R.id.tv_reply));
        assertTrue(glideModel(row.findViewById(R.id.img_report)).endsWith(".png"));
        row.performClick();
        ActivityReportDetail detail = next(list, ActivityReportDetail.class);
        // Posts a reply from outside the app. After a refresh, the row's reply label must read the
        // count 1, a space, then the one_reply string.
        post("office/reply", "report_id=" + AppUtils.getInstance().getMapExtra(detail.getIntent()).get("id") + "&description=Seen");
        refresh(list);
        waitFor(() -> ("1 " + list.getString(R.string.one_reply)).equals(text(rows.getChildAt(0), R.id.tv_reply)));
    }

    @Test
    public void detailShowsRepliesAndZoomableImage() throws Exception {
        registerAndLogin();
        ActivityReport report = start(ActivityReport.class, new Intent());
        type(report, R.id.txt_note, "Fake vignette");
        pick(report);
        click(report, R.id.btn_report);
        message();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ActivityReportDetail first = next(report, ActivityReportDetail.class);
        waitFor(() -> "Fake vignette".equals(text(first, R.id.tv_desc)));
        // Before any reply exists, the detail screen shows its reply label.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_reply).getVisibility());
        String id = AppUtils.getInstance().getMapExtra(first.getIntent()).get("id");
        post("office/reply", "report_id=" + id + "&description=We will check");
        // A new detail activity from the same intent loads again from the server and so sees the
        // reply.
        ActivityReportDetail detail = start(ActivityReportDetail.class, first.getIntent());
        ViewGroup replies = detail.findViewById(R.id.linear_inflate);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("We will check", text(replies.getChildAt(0), R.id.tv_desc));
        assertTrue(text(replies.getChildAt(0), R.id.tv_date).matches(DATE));
        assertTrue(text(detail, R.id.tv_date).matches(DATE));
        // Once a reply exists, that label is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_reply).getVisibility());
        ImageView image = detail.findViewById(R.id.img_report);
        assertTrue(glideModel(image).startsWith(server + "attachments/" + id + "/"));
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the detail image opens an ImageDialog, whose first pager page must load the
        // same address.
        ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
        TouchImageView page = (TouchImageView) dialog.viewPager.getChildAt(0);
        assertEquals(glideModel(image), glideModel(page));
        // One finger goes down at x 100 and a second at x 200, then the two spread apart. The gap
        // grows from 100 to 180 to 260 pixels, and the page must end up scaled above 1.
        touch(page, MotionEvent.ACTION_DOWN, 100);
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        touch(page, MotionEvent.ACTION_MOVE, 60, 240);
        touch(page, MotionEvent.ACTION_MOVE, 20, 280);
        assertTrue(page.getScaleX() > 1);
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Registers a fresh user through the server's routes and logs in through the app, in English. */
    private static void registerAndLogin() throws Exception {
        // Storing en before login puts the whole app in English, so texts such as the sent message
        // can be compared as literals.
        AppUtils.getInstance().saveLocalString(RuntimeEnvironment.getApplication(), "lang.txt", "en");
        login(register("pass1"), "pass1");
        // Waits only until the terms dialog exists. The tests go on without answering it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog);
    }

    /** Taps the photo and answers the picker with a 3×2 PNG file. */
    private static void pick(Activity report) throws Exception {
        // Storage read is granted before the tap, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(report, R.id.img_note);
        Intent picker = shadowOf(report).getNextStartedActivity();
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 3×2 ARGB bitmap compressed at quality 100 gives a real PNG the app can decode.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's intent is answered as OK, with the temp file's URI as the result data.
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Pulls the list down as a user does: the layout calls its refresh listener. */
    private static void refresh(Activity list) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field. Calling it directly skips the
        // drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    /** The address the app gave Glide for an image view. */
    private static String glideModel(ImageView view) throws Exception {
        // A new target over the view reads the request Glide stored on that view. The request's
        // private model field holds what the app passed to load, here an address string.
        Object request = new DrawableImageViewTarget(view).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(request);
    }

    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Every pointer shares y 100, so only the x spacing changes between events.
            coords[i].y = 100;
        }
        // Down and event time are 0, and precision is 1 on both axes. The pointer count is the
        // number of x values passed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
