package com.dralevia.project.quppee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port for each test, points the app at it (Callservice's
 * backend.url setting) and clears the app's static state; helpers wait for replies and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected HttpServer backend;
    protected String apiUrl;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        apiUrl = "http://127.0.0.1:" + backend.getAddress().getPort() + "/api";
        System.setProperty("backend.url", apiUrl);
        GlobeUtils.user = null;
        GlobeUtils.latitude = 0;
        GlobeUtils.longitude = 0;
        MainActivity.isOpen = false;
        LoginManager.getInstance().logOut();
        GcmRegistrationAsyncTask.register_id = null;
        GcmRegistrationAsyncTask.result_api = null;
    }

    @After
    public void stopBackend() {
        backend.stop(0);
        System.clearProperty("backend.url");
    }

    /** Idles the main looper until the condition holds (replies come from Retrofit's own threads). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until a NormalDialog or any dialog shows the text, and returns all its texts. */
    protected String waitForDialogText(final String part) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogText().contains(part);
            }
        });
        return dialogText();
    }

    protected String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.getWindow() == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** The visible texts under a view, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected void waitForScreenText(final Activity activity, final String part) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(activity).contains(part);
            }
        });
    }

    /** The activity the given one started last, created from the intent it was started with. */
    protected <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity as RegisterActvity opens it, showing Home. */
    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("noti_id", -1)).setup().get();
    }

    /** Posts one request to the backend stand-in, as a previous session of the app would have. */
    protected JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(apiUrl + "/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(reply);
    }

    /** A user that signed in with Facebook earlier: logged in at the backend and saved as the app saves it. */
    protected User signedInUser(String facebookId) throws Exception {
        JSONObject reply = post("login", new JSONObject().put("facebook_id", facebookId)
                .put("email", facebookId + "@example.com").put("name", "Ann Lee")
                .put("devicetype", "android").put("deviceref", "test"));
        User user = new User();
        user.facebook_id = facebookId;
        user.email = facebookId + "@example.com";
        user.firstName = "Ann";
        user.lastName = "Lee";
        user.display_name = reply.getJSONObject("user").getString("display_name");
        user.access_token = reply.getString("access_token");
        user.avatar_url = "";
        User.save(RuntimeEnvironment.getApplication(), user);
        GlobeUtils.user = user;
        return user;
    }

    protected static List<String> lines(String text) {
        List<String> list = new ArrayList<String>();
        for (String s : text.split("\n")) {
            list.add(s.trim());
        }
        return list;
    }
}
