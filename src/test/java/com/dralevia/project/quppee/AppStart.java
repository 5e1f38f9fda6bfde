package com.dralevia.project.quppee;

import android.app.Activity;
import android.content.Intent;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's start, with Robolectric as the host (left out of the default test run; see README):
 * launches the manifest's launcher activity against the backend stand-in and prints what the
 * screen shows, first on a new install, then with a signed-in user saved.
 */
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        show(launch());
        signedInUser("100000000000001");
        final Activity register = launch();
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

    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(RegisterActvity.class, launcher).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GcmRegistrationAsyncTask.result_api != null;
            }
        });
        return activity;
    }

    private void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished, went on)" : ""));
        System.out.print(screen(activity));
    }
}
