/*
 * Exercises the More tab for a signed-in user against the backend: the profile header and
 * favourite count, the notification switches that save to the profile, sign-out, and two debug
 * rows. Favourites are posted straight to the backend before the tab opens, so the count it shows
 * comes from there. Switch changes are checked by polling the backend's profile, not the screen.
 * The failure paths use holdCalls and failHeldCalls so that a call fails after the user has moved
 * to another tab. openMore taps the profile icon and waits for a text, while launched goes through
 * the launcher screen.
 */
package com.dralevia.project.quppee;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.fragment.HomeFragment;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.utils.GlobeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab. */
public class ProfileFragmentTest extends BackendTestBase {

    @Test
    public void showsProfileSavesSwitchAndSignsOut() throws Exception {
        final String token = signedInUser("100000000000001").access_token;
        // One favourite branch and one favourite promotion, which the tab should total as 2
        // Favorites.
        post("favouriteBranch", new JSONObject().put("access_token", token).put("branch_id", "31").put("favourite", true));
        post("favouriteRedeem", new JSONObject().put("access_token", token).put("redeem_id", "101").put("favourite", true));
        // Waiting for 2 Favorites means the profile reply is on screen before the screen is read.
        final MainActivity main = openMore(startMain(), "2 Favorites");
        final View more = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        String screen = screen(main);
        // Name and email print on consecutive lines.
        assertTrue(screen, screen.contains("Ann Lee\n100000000000001@example.com\n"));
        assertTrue(screen, screen.contains("0 Points"));
        // The cover image arrives separately, so wait until the view holds a drawable.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) more.findViewById(R.id.imgBGProfile)).getDrawable() != null;
            }
        });

        // Tapping the nearby switch turns notify_nearby off while notify_news stays on; the save
        // is asynchronous, so the backend is polled.
        main.findViewById(R.id.imgNearby).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject user = post("profile", new JSONObject().put("access_token", token)).getJSONObject("user");
                return user.getInt("notify_nearby") == 0 && user.getInt("notify_news") == 1;
            }
        });

        // Sign-out asks first, and only OK clears the user.
        main.findViewById(R.id.lnLogout).performClick();
        waitForDialogText("Are you sure you want to sign out of the app?");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Runs the work that OK posted to the main looper before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both the in-memory user and the saved user must read as signed out, and the app returns
        // to the home tab with its header.
        assertNull(GlobeUtils.user);
        assertFalse(User.getUser(main).isLogin);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        assertEquals("Quppee", ((TextView) main.findViewById(R.id.text_header2)).getText().toString());
    }

    /** The debug rows: tapping the push key copies it; tapping the Facebook id posts a test notification. */
    @Test
    public void copiesPushKeyAndPostsTestNotification() throws Exception {
        signedInUser("100000000000001");
        MainActivity main = openMore(launched(), "Ann Lee");
        // Read before the tap, to compare with what the debug row copies to the clipboard.
        String pushKey = GcmRegistrationAsyncTask.register_id;
        main.findViewById(R.id.txtDebug).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pushKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The Facebook id row must post exactly one local notification, with the text test.
        main.findViewById(R.id.txtFBID).performClick();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("test", shadowOf(posted.get(0)).getContentText().toString());
    }

    /** A switch the backend refuses (bad token) shows the backend's message. */
    @Test
    public void refusedSwitchShowsBackendMessage() throws Exception {
        signedInUser("100000000000001");
        MainActivity main = openMore(startMain(), "Ann Lee");
        // Spoils the in-memory token after the tab has loaded, so the next switch call is refused.
        GlobeUtils.user.access_token = "expired";
        main.findViewById(R.id.imgPromotion).performClick();
        // The dialog must show the backend's own message, not a generic error.
        waitForDialogText("Invalid access token, please sign in again");
    }

    /**
     * Opened while its call fails, the tab shows the switches on, as their values are; a switch's
     * call failing after the tab is left shows text_error_timeout and closes its progress dialog.
     */
    @Test
    public void switchesOnWhenProfileFailsAndSwitchFailureAfterLeavingShowsTimeout() throws Exception {
        signedInUser("100000000000001");
        MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        // Holds the profile call that the tab makes when it opens.
        ServerSocket hold = holdCalls();
        main.findViewById(R.id.lnIconProfile).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once that call fails, the switches stay as the tab first draws them, which is on.
        failHeldCalls(hold);
        ImageView notify = (ImageView) main.findViewById(R.id.imgNotification);
        // Checked through the resource id the drawable was made from.
        assertEquals(R.drawable.on_bt_en, shadowOf(notify.getDrawable()).getCreatedFromResId());

        // A second hold, this time for the switch call.
        hold = holdCalls();
        main.findViewById(R.id.imgNearby).performClick();
        // Leaves the tab before the switch call fails.
        main.findViewById(R.id.lnIconSearch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(failHeldCalls(hold).contains(main.getString(R.string.text_error_timeout)));
    }

    /** The app launched with a signed-in user saved: RegisterActvity registers for push and goes on to MainActivity. */
    private MainActivity launched() throws Exception {
        return startedActivity(launchApp(), MainActivity.class);
    }

    private MainActivity openMore(final MainActivity main, final String text) throws Exception {
        main.findViewById(R.id.lnIconProfile).performClick();
        // Waiting for the text means the tab's data has arrived; main is returned so calls can
        // chain.
        waitForScreenText(main, text);
        return main;
    }
}
