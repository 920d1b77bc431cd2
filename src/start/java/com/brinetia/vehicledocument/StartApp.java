/*
 * Resolves the launcher activity by querying the package manager and takes the first match. It
 * then runs queued main-thread work, first for 3 seconds of looper time, then in polling rounds 50
 * ms apart for up to 30 seconds of real time, until the splash has started another activity. That
 * activity is built from the same intent and laid out, and its decor view is drawn into an
 * ARGB_8888 bitmap and saved as PNG.
 */
package com.brinetia.vehicledocument;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from the launcher activity that the manifest names, against the
 * running stub server (system property server.url), waits until the splash moves on, then names
 * the screen reached and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) fails when the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Moves the paused looper's clock forward, so tasks posted with delays of up to 3 s run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = null;
        // Real time passes between rounds so work off the main thread can finish; each round then
        // runs whatever it queued on the main looper.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash did not move on: is the stub server running at " + System.getProperty("server.url") + "?");
        }
        // Building from the splash's own intent carries its extras into the next screen, and
        // setup() runs it through resume.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target/ does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (picture: target/start.png)");
    }
}
