package com.brinetia.vehicledocument;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void firstRunOpensInstructions() {
        ActivitySplashScreen splash = start(ActivitySplashScreen.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, ActivityInstruction.class);
    }
}
