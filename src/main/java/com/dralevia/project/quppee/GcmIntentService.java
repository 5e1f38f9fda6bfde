/*
 * Turns push messages into stored, displayed notifications. onHandleIntent runs on the
 * IntentService worker thread. When the intent has extras and its GCM message type is "gcm",
 * process copies the "message" and "ext" extras into a DataNotification and reads type and ids
 * from the ext JSON. It numbers the notification from the saved ListDataNotification counter,
 * posts UtilNotification.create to the main thread and saves the updated list. The wake lock is
 * released for every intent, processed or not.
 */
package com.dralevia.project.quppee;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dralevia.project.quppee.utils.DataNotification;
import com.dralevia.project.quppee.utils.ListDataNotification;
import com.dralevia.project.quppee.utils.UtilNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            // Any other message type is ignored; only the wake lock release below still runs.
            if ("gcm".equals(messageType)) {
                process(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        //init display image
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .handler(new Handler())
                .imageScaleType(ImageScaleType.NONE)
                .build();

    }

    private void process(Bundle extras) {
        final DataNotification obj = new DataNotification();
        obj.message = extras.getString("message");
        obj.ext = extras.getString("ext");
        try {
            // A null or blank ext skips parsing and leaves type and both ids at whatever
            // DataNotification starts with.
            if (obj.ext != null && obj.ext.trim().length() > 0) {
                JSONObject json = new JSONObject(obj.ext);

                // Each key is read in its own try, so one missing key becomes "" without clearing
                // the others; an ext of {"type":"promo"} gives type "promo" and empty content_id
                // and sub_content_id.
                try {
                    obj.type = json.getString("type");
                } catch (Exception e) {
                    obj.type = "";
                }
                try {
                    obj.content_id = json.getString("id");
                } catch (Exception e) {
                    obj.content_id = "";
                }
                try {
                    obj.sub_content_id = json.getString("branch_id");
                } catch (Exception e) {
                    obj.sub_content_id = "";
                }

            }
        } catch (Exception e) {
            // Reached when ext is not valid JSON; all three fields fall back to empty strings.
            e.printStackTrace();
            obj.type = "";
            obj.sub_content_id = "";
            obj.content_id = "";

        }

        ListDataNotification list = UtilNotification.getListDataNotification(getApplicationContext());
        // With no saved list yet, such as on the first message, a fresh one is started.
        if (list == null) {
            list = new ListDataNotification();
        }
        // The notification takes the current counter, and the counter is advanced afterwards, so a
        // saved id of 5 gives this notification id 5 and stores 6 for the next one.
        obj.id = list.id;
        obj.isCreate = true;
        // onHandleIntent runs off the main thread, so building the notification UI is posted to
        // the main looper; it may run after the list below has been saved.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // create notification UI
                UtilNotification.create(getApplicationContext(), obj, null);
            }
        });
        list.id++;
        list.data.add(obj);
        UtilNotification.save(getApplicationContext(), list);
    }
}
