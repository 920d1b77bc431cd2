package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetia.utils.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stub server (stubs/server.py), which it starts once
 * on a free port and whose console it reads, as a user reads an SMS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final List<String> console = new CopyOnWriteArrayList<>();
    static String server;

    static {
        try {
            Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0").start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            server = out.readLine().replace("listening on ", "");
            System.setProperty("server.url", server);
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Thread reader = new Thread(() -> out.lines().forEach(console::add));
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetSession() throws Exception {
        // SessionManager keeps the first context it is given; each test has a new application.
        java.lang.reflect.Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper, where Volley delivers answers, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until from starts an activity, checks that it is cls and starts it. Permission requests are passed over. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    static String otp(String phone) {
        Pattern pattern = Pattern.compile("OTP for " + phone + ": (\\d{6})");
        String[] code = new String[1];
        waitFor(() -> console.stream().map(pattern::matcher).filter(Matcher::matches)
                .reduce((a, b) -> b).map(m -> code[0] = m.group(1)).isPresent());
        return code[0];
    }

    /** Posts a form to the stub server, as a party other than the app does. */
    static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    static String freshPhone() {
        return "0" + (10000000 + new Random().nextInt(90000000));
    }

    /** Registers a new user with the server directly (check-user, the OTP, register); returns the number. */
    static String register(String password) throws Exception {
        String phone = freshPhone();
        String client = "&client_id=2&client_secret=vehicle-document-secret&phone_number=" + phone;
        post("api/check-user", "step=1" + client);
        post("api/register", "step=2&first_name=A&last_name=B&password=" + password + "&otp_code=" + otp(phone) + client);
        return phone;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert dialog and returns its message. */
    static AlertDialog alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a MessageDialog and returns its text. */
    static String message() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Gives the device a GPS fix at 11.5625, 104.9, then grants location as the user does when activity asks. */
    static void grantLocation(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(11.5625);
        here.setLongitude(104.9);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Logs in through the app's own login screen and returns the main screen it opens. */
    static ActivityMain login(String phone, String password) {
        ActivityLogin login = start(ActivityLogin.class, new Intent().putExtra("phone_number", phone).putExtra("is_officer", "0"));
        type(login, R.id.txt_pwd, password);
        click(login, R.id.btn_login);
        return next(login, ActivityMain.class);
    }
}
