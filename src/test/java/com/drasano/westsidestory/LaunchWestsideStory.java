/*
 * Starts the app under Robolectric as a launcher would: it looks up the launch intent of the uc
 * package, builds whichever activity that intent names, drives it to resumed and then runs the
 * main looper's pending tasks.
 */
package com.drasano.westsidestory;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The start, not a test: launches the app as the host does and prints its log. */
@RunWith(RobolectricTestRunner.class)
public class LaunchWestsideStory {
    @Test
    public void launch() throws Exception {
        // Set before launch so that startup log lines also print to the console.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drasano.westsidestory.uc");
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activityClass, launch).create().start().resume();
        ShadowLooper.idleMainLooper();
    }
}
