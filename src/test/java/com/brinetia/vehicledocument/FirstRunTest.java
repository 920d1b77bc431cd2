/*
 * Drives the app's first screens under Robolectric. Most tests begin at the splash through launch,
 * which lets the splash's delay pass on the main looper and then follows whatever activity it
 * started, asserting that activity's class. The tests cover the update screen shown for an older
 * installed version, the four instruction pages with their dot indicator, the sign-up language
 * flags, and the settings language screen with its confirm dialog. The language choice persists in
 * the local file lang.txt across later launches within a test. Helpers map drawables back to
 * resource ids and collect every text and hint in a view tree, so two screens can be compared text
 * for text.
 */
package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinetia.utils.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirstRunTest extends AppTest {

    @Test
    public void olderInstalledVersionOpensUpdateScreenWhoseButtonOpensTheDownload() {
        // The stub server offers version 1; the installed app is made version 0, an older one.
        Application app = RuntimeEnvironment.getApplication();
        // Rewrites the package info Robolectric holds for the app, so the version code the app
        // reads back is 0 before the splash starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        ActivityUpdateApp update = launch(ActivityUpdateApp.class);
        assertEquals(update.getString(R.string.new_version), text(update, R.id.tv_message));
        click(update, R.id.btn_update);
        // The update button is expected to start a view intent at once, so the next started
        // activity is read without waiting.
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/vehicle-document.apk", browser.getDataString());
    }

    @Test
    public void firstRunShowsFourInstructionPagesThenSignUpFromThenOn() {
        ActivityInstruction instruction = launch(ActivityInstruction.class);
        ViewPager pager = instruction.findViewById(R.id.view_pager);
        LinearLayout dots = instruction.findViewById(R.id.linear_page_indicator);
        int[] images = {R.drawable.app_instr1, R.drawable.app_instr2, R.drawable.app_instr3, R.drawable.app_instr4};
        assertEquals(4, pager.getAdapter().getCount());
        // Each pass moves to a page and idles the looper so work posted by the page change runs.
        // It then checks the page image and that exactly the dot at the current index is selected.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(images[page], pageImage(instruction, page));
            assertEquals(4, dots.getChildCount());
            for (int dot = 0; dot < 4; dot++) {
                ImageView image = dots.getChildAt(dot).findViewById(R.id.img_pager);
                assertEquals(dot == page ? R.drawable.bg_circle_selected : R.drawable.bg_circle_unselected, resId(image.getDrawable()));
            }
            // Only the last page, index 3, gives the skip view a different label; pages 0 to 2
            // share the other one.
            assertEquals(page == 3 ? "ចាប់ផ្ដើម" : "រំលង", text(instruction, R.id.tv_skip));
        }
        // Turned, the screen is made anew and each page keeps its image.
        assertEquals(images[0], pageImage(Robolectric.buildActivity(ActivityInstruction.class).setup().recreate().get(), 0));
        // Skipping leaves for sign-up. The later launch from the splash must then go straight to
        // sign-up, which next inside launch asserts.
        click(instruction, R.id.tv_skip);
        next(instruction, ActivitySignUp.class);
        launch(ActivitySignUp.class);
    }

    @Test
    public void signUpFlagsSwitchEveryTextInPlaceAndTheChoiceStays() {
        ActivityInstruction instruction = launch(ActivityInstruction.class);
        click(instruction, R.id.tv_skip);
        ActivitySignUp signUp = next(instruction, ActivitySignUp.class);
        // The first run shows the Khmer texts, before any flag is tapped.
        assertEquals("ចុះឈ្មោះ", text(signUp, R.id.tv_title));
        // Texts and hints of the whole content tree are captured here, to compare against after
        // the switch back.
        List<String> khmer = texts(signUp.findViewById(android.R.id.content));
        click(signUp, R.id.img_en);
        assertEquals("Sign Up", text(signUp, R.id.tv_title));
        List<String> english = texts(signUp.findViewById(android.R.id.content));
        assertNotEquals(khmer, english);
        // The next start opens sign-up in English, with the very texts switched in place.
        assertEquals(english, texts(launch(ActivitySignUp.class).findViewById(android.R.id.content)));
        // Login, opened from sign-up while English is chosen, is checked through its action bar
        // title.
        click(signUp, R.id.btn_login);
        assertEquals("Log In", next(signUp, ActivityLogin.class).getSupportActionBar().getTitle());
        // Switching back must restore exactly the captured texts and store km in lang.txt.
        click(signUp, R.id.img_km);
        assertEquals(khmer, texts(signUp.findViewById(android.R.id.content)));
        assertEquals("km", AppUtils.getInstance().getLocalString(signUp, "lang.txt"));
    }

    @Test
    public void languageScreenConfirmsThenRestartsTheAppInTheOtherLanguage() {
        // The settings item starts its screen after a delay, so 300 ms of looper time passes
        // before next looks for it.
        ActivityMain main = login("012345678", "secret1");
        click(main, R.id.nav_setting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivitySetting setting = next(main, ActivitySetting.class);
        click(setting, R.id.tv_language);
        ActivityLanguage language = next(setting, ActivityLanguage.class);
        TextView khmer = language.findViewById(R.id.tv_khmer);
        // Index 2 of the compound drawables is the right-hand one. A check mark there marks Khmer
        // as the current language.
        assertEquals(R.drawable.baseline_check_circle_outline_black_18, resId(khmer.getCompoundDrawables()[2]));
        shadowOf(language).clearNextStartedActivities(); // main's permission request
        click(language, R.id.tv_english);
        // The negative button cancels. The stored language still reads back empty, the screen
        // stays open and nothing new is started.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppUtils.getInstance().getLocalString(language, "lang.txt"));
        assertFalse(language.isFinishing());
        assertNull(shadowOf(language).getNextStartedActivity());
        click(language, R.id.tv_english);
        // The positive button restarts from the splash, and open follows it to main, whose version
        // label must now be English.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityMain restarted = open(next(language, ActivitySplashScreen.class), ActivityMain.class);
        assertEquals("Version 1.0", text(restarted, R.id.tv_version));
    }

    /** Starts the app from its launcher activity and follows the splash to cls. */
    private static <T extends Activity> T launch(Class<T> cls) {
        return open(start(ActivitySplashScreen.class, new Intent()), cls);
    }

    private static <T extends Activity> T open(ActivitySplashScreen splash, Class<T> cls) {
        // Advances the main looper's clock by three seconds so a delayed start from the splash
        // runs. next then waits for that start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, cls);
    }

    private static int pageImage(ActivityInstruction instruction, int page) {
        // FragmentPagerAdapter tags each page fragment as android:switcher, then the pager id,
        // then the position. Looking that tag up finds the fragment shown for a page, whose root
        // view is taken to be an ImageView.
        View shown = instruction.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
        return resId(((ImageView) shown).getDrawable());
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource id a drawable was created from. Comparing ids checks
        // an image without comparing pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Every text and hint in view's tree, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            // Text and hint are joined with a bar, so a change to either alters the list. A null
            // hint appears as the word null.
            texts.add(((TextView) view).getText() + "|" + ((TextView) view).getHint());
        }
        // The loop condition also guards the cast: a view that is not a ViewGroup fails the
        // instanceof test and adds nothing more.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
