/*
 * Checks the push path end to end without Play services. push builds the broadcast Play services
 * would send, lets the receiver start GcmIntentService, then runs that service by hand. The
 * results are read back from what UtilNotification stores and from the notifications
 * NotificationManager holds, keyed by each stored id. A tap on a notification is replayed by
 * launching RegisterActvity with the intent saved in its PendingIntent. The registration test
 * polls the static fields of GcmRegistrationAsyncTask, which the More tab then shows.
 */
package com.dralevia.project.quppee;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.utils.DataNotification;
import com.dralevia.project.quppee.utils.ListDataNotification;
import com.dralevia.project.quppee.utils.UtilNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and push registration. */
public class PushTest extends BackendTestBase {

    /**
     * Robolectric's application for the running test, shared by the helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a GCM message as Play services does and runs the service the receiver starts. */
    private void push(String message, String ext) {
        // Addressed to this package with the RECEIVE action so that the app's own receiver gets
        // it; message becomes the notification text.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", message);
        // With null, the ext extra is left out entirely rather than put in empty.
        if (ext != null) {
            gcm.putExtra("ext", ext);
        }
        app.sendBroadcast(gcm);
        // Runs the receiver, which only starts the service and does not do the work itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built here and its intent
        // handled.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up a posted notification by the id the app stored for it.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void job16_pushIsStoredNotifiedAndItsTapOpensThePromotion() throws Exception {
        signedInUser("100000000000001");
        // ext holds JSON with a type and an id that name a promotion.
        push("New deal at Baan Somtum", "{\"type\":\"redeem_detail\",\"id\":\"101\"}");
        // The stored entry's id is also the id the notification was posted under.
        DataNotification stored = UtilNotification.getListDataNotification(app).data.get(0);
        assertEquals("redeem_detail", stored.type);
        assertEquals("101", stored.content_id);
        Notification notification = posted(stored.id);
        assertEquals("New deal at Baan Somtum", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent the notification would send when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        RegisterActvity register = Robolectric.buildActivity(RegisterActvity.class, tap).setup().get();
        // RegisterActvity passes the tap on to MainActivity, which opens the promotion and clears
        // the stored list.
        MainActivity main = startedActivity(register, MainActivity.class);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPromotionAcitivity.class.getName(), page.getComponent().getClassName());
        assertEquals("101", page.getStringExtra("redeem_id"));
        assertTrue(UtilNotification.getListDataNotification(app).data.isEmpty());
    }

    @Test
    public void notificationIdsCountOnAndExtIsReadKeyByKey() throws Exception {
        // Three pushes: ext that is valid JSON, ext that is not JSON, and no ext at all.
        push("one", "{\"type\":\"restaurant_detail\",\"id\":\"3\"}");
        push("two", "not json");
        push("three", null);
        ListDataNotification list = UtilNotification.getListDataNotification(app);
        // list.id is the next id to hand out, so three pushes from an empty store leave it at 3,
        // with entries 0, 1 and 2.
        assertEquals(3, list.id);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, list.data.get(i).id);
            assertEquals(list.data.get(i).message, posted(i).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        DataNotification one = list.data.get(0);
        // Keys missing from the JSON leave their fields as empty strings, so sub_content_id prints
        // as nothing rather than null.
        assertEquals("restaurant_detail|3|", one.type + "|" + one.content_id + "|" + one.sub_content_id);
        DataNotification two = list.data.get(1);
        // Unparseable ext is kept as raw text, and every field that would come from parsing it
        // stays empty.
        assertEquals("not json||||", two.ext + "|" + two.type + "|" + two.content_id + "|" + two.sub_content_id + "|");
    }

    @Test
    public void job17_registrationSendsPushKeyAndMoreTabShowsIt() throws Exception {
        signedInUser("100000000000001");
        // Creating the launcher with a saved user starts push registration in the background.
        RegisterActvity register = Robolectric.buildActivity(RegisterActvity.class,
                new Intent(app, RegisterActvity.class)).setup().get();
        // result_api is set once the backend has answered the registration call.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GcmRegistrationAsyncTask.result_api != null;
            }
        });
        // The backend echoes what it stored: the push key, the user's Facebook id and opennoti 1.
        JSONObject registration = new JSONObject(GcmRegistrationAsyncTask.result_api).getJSONObject("registration");
        assertTrue(GcmRegistrationAsyncTask.register_id.length() > 0);
        assertEquals(GcmRegistrationAsyncTask.register_id, registration.getString("push_key"));
        assertEquals("100000000000001", registration.getString("facebook_id"));
        assertEquals(1, registration.getInt("opennoti"));

        MainActivity main = startedActivity(register, MainActivity.class);
        main.findViewById(R.id.lnIconProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The More tab shows both the key and the raw reply.
        String more = screen(main);
        assertTrue(more.contains(GcmRegistrationAsyncTask.register_id));
        assertTrue(more.contains(GcmRegistrationAsyncTask.result_api));
    }

    /** Two notifications posted: tapping the older one still carries its own id. */
    @Test
    public void eachNotificationTapCarriesItsOwnId() throws Exception {
        push("one", null);
        push("two", null);
        // Each PendingIntent keeps its own extras; -1 would mean the id extra is missing.
        assertEquals(0, shadowOf(posted(0).contentIntent).getSavedIntent().getIntExtra("id", -1));
        assertEquals(1, shadowOf(posted(1).contentIntent).getSavedIntent().getIntExtra("id", -1));
    }
}
