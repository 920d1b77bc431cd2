/*
 * Checks the main screen reached after login. This covers its drawer items and tiles, the terms
 * dialog a newly registered user must accept, the settings screens, and the contact and tax
 * content. Helpers poll Robolectric shadows. nav waits out a drawer item's delay, and shows
 * searches the window for a string resource's text. showsTerms polls the web view's last loaded
 * data, and termsDialog polls for a showing TermsDialog. Each screen check goes through next,
 * which asserts the class of the activity just started.
 */
package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brinetia.utils.SessionManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends AppTest {

    /** Taps a drawer item and lets its 300 ms delay pass. */
    private static void nav(Activity main, int id) {
        click(main, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static boolean shows(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so a
        // longer text holding the resource string also counts.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Waits until the web view has loaded the server's terms. */
    private static void showsTerms(WebView webView) {
        waitFor(() -> {
            ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
            // The phrase comes from the server's terms body, so an empty or unrelated load does
            // not count as loaded.
            return loaded != null && loaded.data.contains("scanning its QR code");
        });
    }

    private static TermsDialog termsDialog() {
        // The instanceof test passes over any other dialog that happens to be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog && ShadowDialog.getLatestDialog().isShowing());
        return (TermsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerAndTilesOpenTheirScreens() {
        ActivityMain main = login("012345678", "secret1");
        // The header shows the seeded user's full name, and the version label is the app_version
        // string followed by the version name.
        assertEquals("Sokha Chan", ((TextView) main.findViewById(R.id.header_fullname)).getText().toString());
        assertEquals(main.getString(R.string.app_version) + " 1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must close the drawer, not finish the activity.
        main.onBackPressed();
        // A second of looper time lets the posted steps of the closing slide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws no frames: settle the slide as a frame would
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // items and screens are parallel arrays: item i must start screens[i].
        int[] items = {R.id.nav_scan, R.id.nav_tax, R.id.nav_report, R.id.nav_report_list, R.id.nav_contact, R.id.nav_setting};
        Class<?>[] screens = {ToolbarCaptureActivity.class, ActivityVehicleTax.class, ActivityReport.class,
                ActivityReportList.class, ActivityContactUs.class, ActivitySetting.class};
        for (int i = 0; i < items.length; i++) {
            nav(main, items[i]);
            // asSubclass narrows the wildcard class so it satisfies next's Activity bound.
            next(main, screens[i].asSubclass(Activity.class));
        }
        int[] tiles = {R.id.linear_scan, R.id.linear_report, R.id.linear_contact_us, R.id.linear_tax};
        Class<?>[] tileScreens = {ToolbarCaptureActivity.class, ActivityReport.class, ActivityContactUs.class, ActivityVehicleTax.class};
        for (int i = 0; i < tiles.length; i++) {
            // Tiles are clicked directly and need no drawer delay.
            click(main, tiles[i]);
            next(main, tileScreens[i].asSubclass(Activity.class));
        }
        nav(main, R.id.nav_logout);
        // Logout only raises a confirm dialog. Its message is checked and no button is pressed.
        assertEquals(main.getString(R.string.confirm_logout), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void newUserAcceptsTermsOnce() throws Exception {
        // A freshly registered user has not accepted the terms, so the dialog appears after login.
        ActivityMain main = login(register("pass1234"), "pass1234");
        TermsDialog dialog = termsDialog();
        showsTerms(dialog.findViewById(R.id.webview));
        View submit = dialog.findViewById(R.id.btn_submit);
        // Submit stays disabled until the checkbox is ticked.
        assertFalse(submit.isEnabled());
        dialog.findViewById(R.id.ch_term).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(SessionManager.getInstance(main).getUserSession().isTermCondition());

        // A second start from the splash must reach main with its loading layer hidden. The latest
        // dialog must still be the first one, proving the terms are not shown again.
        ActivitySplashScreen splash = start(ActivitySplashScreen.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, next(splash, ActivityMain.class).findViewById(R.id.layout_loading).getVisibility());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTermsLeavesTheApp() {
        // This seeded user is also shown the terms dialog, and back pressed on it must finish
        // main.
        ActivityMain main = login("0712345678", "secret2");
        Dialog dialog = termsDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpenLanguagePasswordAndServedTerms() {
        ActivityMain main = login("012345678", "secret1");
        nav(main, R.id.nav_setting);
        ActivitySetting setting = next(main, ActivitySetting.class);
        click(setting, R.id.tv_language);
        next(setting, ActivityLanguage.class);
        click(setting, R.id.tv_change_pwd);
        next(setting, ActivityChangePassword.class);
        click(setting, R.id.tv_term);
        // Terms opened from settings come from the server too, so the same phrase check is run on
        // ActivityTerm's web view.
        showsTerms(next(setting, ActivityTerm.class).findViewById(R.id.webview));
    }

    @Test
    public void officerHasNoChangePassword() {
        // The officer account's settings screen hides the change-password item.
        ActivityMain main = login("098765432", "officer1");
        nav(main, R.id.nav_setting);
        assertEquals(View.GONE, next(main, ActivitySetting.class).findViewById(R.id.tv_change_pwd).getVisibility());
    }

    @Test
    public void contactAndTaxShowTheirContent() {
        // The tax tile is reached from sign-up before any login, while contact is checked from
        // main after logging in.
        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        click(signUp, R.id.linear_tax);
        assertTrue(shows(next(signUp, ActivityVehicleTax.class), R.string.vehicle_tax_info));
        ActivityMain main = login("012345678", "secret1");
        click(main, R.id.linear_contact_us);
        assertTrue(shows(next(main, ActivityContactUs.class), R.string.contact_info));
    }
}
