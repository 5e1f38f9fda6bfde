package com.dralevia.project.quppee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.view.RedeemDialog;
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

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port for each test, points the app at it (Callservice's
 * backend.url setting) and clears the app's static state; helpers wait for replies and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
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

    /** A row's stars (imgStar1 to imgStar5 unless other ids are given): '*' lit (star_a), '-' not. */
    protected static String stars(View row, int... ids) {
        ids = ids.length > 0 ? ids : new int[] {R.id.imgStar1, R.id.imgStar2, R.id.imgStar3, R.id.imgStar4, R.id.imgStar5};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_a ? '*' : '-');
        }
        return sb.toString();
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

    /** The condition, run after the main looper's clock has moved on (the lists appear 250-500 ms after the reply). */
    protected static Callable<Boolean> advancing(final Callable<Boolean> condition) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        };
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

    /** The texts of every dialog still showing (a reload's progress dialog can come after a message). */
    protected static String shownDialogs() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof ProgressHUD)) {
                sb.append(texts(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** Waits until one of the dialogs still showing shows the text, and returns that dialog. */
    protected Dialog waitForShown(final String part) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialogs().contains(part);
            }
        });
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(part)) {
                return d;
            }
        }
        throw new AssertionError(part);
    }

    /** Waits for the dialog showing the text and presses its OK. */
    protected void pressOk(String part) throws Exception {
        Dialog d = waitForShown(part);
        d.findViewById(R.id.btnOK).performClick();
        assertFalse(d.isShowing());
    }

    /** The redeem PIN dialog showing, or null. */
    protected static RedeemDialog pinDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RedeemDialog && d.isShowing()) {
                return (RedeemDialog) d;
            }
        }
        return null;
    }

    /** Presses Redeem, waits for the PIN dialog, types the PIN and presses OK. */
    protected void redeem(Activity a, String pin) throws Exception {
        a.findViewById(R.id.btnRedeem).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinDialog() != null;
            }
        });
        RedeemDialog d = pinDialog();
        ((EditText) d.findViewById(R.id.edt)).setText(pin);
        d.findViewById(R.id.btnOK).performClick();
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

    /** The text of the activity's TextView with the id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Checks the activity the given one started last: its class and one string extra. */
    protected static Intent assertStarted(Activity from, Class<?> type, String key, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
        return intent;
    }

    /** A finger tap on target, delivered to the list that holds it as the touch system does. */
    protected static void tap(View list, View target) {
        int[] a = new int[2], b = new int[2];
        list.getLocationInWindow(a);
        target.getLocationInWindow(b);
        float x = b[0] - a[0] + target.getWidth() / 2f, y = b[1] - a[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** MainActivity as RegisterActvity opens it, showing Home. */
    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("noti_id", -1)).setup().get();
    }

    /** The app as its launcher starts it: RegisterActvity from the launch intent, once its push registration is done. */
    protected RegisterActvity launchApp() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        RegisterActvity register = Robolectric.buildActivity(RegisterActvity.class, launcher).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GcmRegistrationAsyncTask.result_api != null;
            }
        });
        return register;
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

    /** Points the app at a port that takes calls and never answers; closing the socket fails them as a lost connection does. */
    protected ServerSocket holdCalls() throws Exception {
        ServerSocket hold = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("backend.url", "http://127.0.0.1:" + hold.getLocalPort() + "/api");
        return hold;
    }

    /** Fails the held calls, waits until no progress dialog is left showing, and returns the dialogs' texts. */
    protected String failHeldCalls(ServerSocket hold) throws Exception {
        hold.close();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressHUD && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
        return shownDialogs();
    }

    /** The stand-in's data file as shipped. */
    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8"));
    }

    /** Restarts the backend stand-in serving a copy of the data (backend.dir), and points the app at it. */
    protected void serve(JSONObject data) throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        File file = new File(dir, "data.json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        file.deleteOnExit();
        dir.deleteOnExit();
        backend.stop(0);
        System.setProperty("backend.dir", dir.getPath());
        try {
            backend = BackendServer.start(0);
        } finally {
            System.clearProperty("backend.dir");
        }
        apiUrl = "http://127.0.0.1:" + backend.getAddress().getPort() + "/api";
        System.setProperty("backend.url", apiUrl);
    }

    /** Waits until the backend holds the promotion as one of the user's favourites. */
    protected void waitUntilRedeemFavourited(User user, String redeemId) throws Exception {
        final JSONObject query = new JSONObject().put("access_token", user.access_token).put("redeem_id", redeemId);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getRedeem", query).getJSONObject("redeem").getBoolean("favourited");
            }
        });
    }
}
