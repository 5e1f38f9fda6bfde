package com.dralevia.project.quppee;

import android.app.Activity;
import android.content.Intent;

import com.dralevia.project.quppee.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The app's start, with Robolectric as the host (left out of the default test run; see README):
 * launches the manifest's launcher activity against the backend stand-in and prints what the
 * screen shows, first on a new install, then with a signed-in user saved.
 */
public class AppStart extends BackendTestBase {

    @Test
    public void start() throws Exception {
        show(launchApp());
        signedInUser("100000000000001");
        final Activity register = launchApp();
        Intent next = org.robolectric.Shadows.shadowOf(register).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(main).contains("Campaigns");
            }
        });
        show(main);
    }

    private void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished, went on)" : ""));
        System.out.print(screen(activity));
    }
}
