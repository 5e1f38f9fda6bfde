/*
 * Covers the launcher screen and the ways off it: staying on sign-in with no saved user, going
 * straight to MainActivity with one, Facebook sign-in through the backend, a sign-in that only
 * saves locally, and skipping as a guest. launch clears GcmRegistrationAsyncTask.result_api and
 * waits until it is set again, so no test runs ahead of the push registration that creating the
 * activity starts. facebook answers the com.facebook.LOGIN activity with a made-up account through
 * receiveResult. notiId reads the notification id MainActivity was started with, or -99 when there
 * is none.
 */
package com.dralevia.project.quppee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.utils.GlobeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen (RegisterActvity) and its three ways on to MainActivity. */
public class RegisterActvityTest extends BackendTestBase {

    /** Creates RegisterActvity and waits for the push registration its create runs. */
    private RegisterActvity launch(Intent intent) throws Exception {
        // Cleared first, so the wait below cannot pass on a value left over from an earlier
        // launch.
        GcmRegistrationAsyncTask.result_api = null;
        RegisterActvity activity = Robolectric.buildActivity(RegisterActvity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GcmRegistrationAsyncTask.result_api != null;
            }
        });
        return activity;
    }

    private static Intent register() {
        return new Intent(RuntimeEnvironment.getApplication(), RegisterActvity.class);
    }

    /** Taps the button and answers the Facebook login screen it starts with this account. */
    private void facebook(RegisterActvity activity, int button, String email) {
        activity.findViewById(button).performClick();
        // The button starts a Facebook login activity for a result, and the test plays its reply.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        // The account fields the login screen returns; email is added only when given, so a
        // missing email can be tried.
        Intent account = new Intent().putExtra("id", "100").putExtra("first_name", "Ann").putExtra("last_name", "Lee");
        if (email != null) {
            account.putExtra("email", email);
        }
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, account);
        // Runs the result handling that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls because a backend sign-in finishes the activity only after its call returns.
     */
    private void waitFinished(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static int notiId(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // -99 tells a missing extra apart from the -1 that MainActivity gets when the launch
        // carried no id.
        return main.getIntExtra("noti_id", -99);
    }

    @Test
    public void job1_launchGoesOnWithSavedUserElseShowsSignIn() throws Exception {
        // With no saved user, the sign-in screen stays and nothing is started.
        RegisterActvity fresh = launch(register());
        assertFalse(fresh.isFinishing());
        assertNull(shadowOf(fresh).getNextStartedActivity());
        assertTrue(screen(fresh).contains("Sign in with Facebook"));

        User saved = signedInUser("100000000000001");
        // Clears only the in-memory user, so the launch must read the saved one back.
        GlobeUtils.user = null;
        // The launch's id extra is passed on to MainActivity as noti_id.
        RegisterActvity again = launch(register().putExtra("id", 4));
        assertTrue(again.isFinishing());
        assertEquals(4, notiId(shadowOf(again).getNextStartedActivity()));
        assertEquals(saved.access_token, GlobeUtils.user.access_token);

        // A user saved as signed out stays on the sign-in screen.
        saved.isLogin = false;
        User.save(again, saved);
        RegisterActvity signedOut = launch(register());
        assertFalse(signedOut.isFinishing());
        // A user saved as signed out is not loaded into memory.
        assertNull(GlobeUtils.user);
    }

    @Test
    public void job2_facebookSignInLogsInAtBackendAndOpensMain() throws Exception {
        RegisterActvity activity = launch(register());
        // btnLogin signs in at the backend, which keeps the email, while the saved display name
        // joins the first and last names.
        facebook(activity, R.id.btnLogin, "ann@example.com");
        waitFinished(activity);
        // No id extra on the launch gives -1.
        assertEquals(-1, notiId(shadowOf(activity).getNextStartedActivity()));
        User saved = User.getUser(activity);
        assertEquals("100", saved.facebook_id);
        // The email is checked at the backend, since here the saved user is checked only for its
        // id and name.
        JSONObject profile = post("profile", new JSONObject().put("access_token", saved.access_token));
        assertEquals("ann@example.com", profile.getJSONObject("user").getString("email"));
        assertEquals("Ann Lee", saved.display_name);
    }

    @Test
    public void facebookSignInRefusalsShowTheirMessageAndKeepSignIn() throws Exception {
        RegisterActvity activity = launch(register());
        // Without an email, the sign-in is refused with a dialog before any backend call.
        facebook(activity, R.id.btnLogin, null);
        assertTrue(dialogText().contains("ข้อมูลไม่ครบ"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app refuses before calling; the network is restored
        // afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        facebook(activity, R.id.btnLogin, "ann@example.com");
        assertTrue(dialogText().contains("กรุณาเชื่อมต่ออินเตอร์เน็ต"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // The backend refuses a call it does not serve with an error reply.
        System.setProperty("backend.url", apiUrl + "/v0");
        // The /v0 suffix puts the login path where the backend serves nothing, so its error
        // message reaches the dialog.
        facebook(activity, R.id.btnLogin, "ann@example.com");
        waitForDialogText("Unknown method: v0/login");

        // None of the refusals finishes the screen or saves a user.
        assertFalse(activity.isFinishing());
        assertNull(User.getUser(activity));
    }

    @Test
    public void job3_localSignInSavesProfileWithoutBackend() throws Exception {
        RegisterActvity activity = launch(register());
        // btnLoginMock saves the account locally with an empty token and opens MainActivity at
        // once, so there is no call to wait for.
        facebook(activity, R.id.btnLoginMock, "ann@example.com");
        assertTrue(activity.isFinishing());
        assertEquals(-1, notiId(shadowOf(activity).getNextStartedActivity()));
        User saved = User.getUser(activity);
        assertEquals("100", saved.facebook_id);
        assertEquals("ann@example.com", saved.email);
        assertEquals("", saved.access_token);
    }

    @Test
    public void job4_skipOpensMainAsGuest() throws Exception {
        RegisterActvity activity = launch(register().putExtra("id", 2));
        // Skip goes on with no user at all, carrying the launch's id.
        activity.findViewById(R.id.txtSkip).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, notiId(shadowOf(activity).getNextStartedActivity()));
        assertNull(GlobeUtils.user);
    }
}
