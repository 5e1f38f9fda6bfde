/*
 * Sends the device's push registration to a backend, posts a status-bar notification for one
 * DataNotification, and stores or loads a ListDataNotification in a private file. register builds
 * a JSON body and hands it to the MyApi pushSet call. That call's asynchronous callback writes its
 * outcome into the static GcmRegistrationAsyncTask.result_api. create uses a notification's id as
 * both the notification id and the PendingIntent request code, so each id maps to one shown entry.
 * save and getListDataNotification share the filename constant and go through FileIO object reads
 * and writes.
 */
package com.dralevia.project.quppee.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dralevia.project.quppee.GcmRegistrationAsyncTask;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MyApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class UtilNotification {

    /**
     * Shared by save and getListDataNotification, so both write and read the same stored list.
     */
    public static final String filename = "list_noti.dat";
    /**
     * Sent as the "bDev" field of every registration body.
     */
    public static final int bDev = 0;

    /**
     * openNoti is forwarded unchanged as "opennoti", and the Facebook id and token are added only
     * when GlobeUtils.user is set.
     */
    public static void register(Context context, String regId, int openNoti) {

        // Create adapter class for service api
        MyApi apiNoti = Callservice.create("https://app-backend.example/api");
        JSONObject object = new JSONObject();
        try {
            object.put("push_key", regId);
            object.put("devicetype", "android");
            object.put("deviceref", MyDevice.getIMEI(context));
            object.put("bDev", bDev);
            object.put("opennoti", openNoti);

            if (GlobeUtils.user != null) {
                object.put("facebook_id", GlobeUtils.user.facebook_id);
                object.put("access_token", GlobeUtils.user.access_token);
            }
        } catch (JSONException e) {
            // If a put throws, the fields added before it stay in the object, and that partial
            // body is still sent below.
            e.printStackTrace();
        }
        // call api
        assert apiNoti != null;
        // The request is asynchronous, so result_api is not yet updated when register returns. It
        // later holds the server's response string on success, or the error message on failure.
        apiNoti.pushSet(new TypedString(object.toString()), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                GcmRegistrationAsyncTask.result_api = s;
            }

            @Override
            public void failure(RetrofitError error) {
                GcmRegistrationAsyncTask.result_api = error.getMessage();
            }
        });
    }

    public static void create(Context context, DataNotification data, Bitmap remote_picture) {

        // The same id goes to notify, so posting again with an id that is already shown replaces
        // that entry instead of adding a new one.
        int notificationId = data.id;
        String title = "SampleApp";
        String msg = data.message;


        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(msg);

        Intent resultIntent = new Intent(context, RegisterActvity.class);
        resultIntent.putExtra("id", data.id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        // The intents differ only in extras, so the notification id is the request code: each
        // notification keeps its own PendingIntent, and FLAG_UPDATE_CURRENT only rewrites the
        // extras of a notification posted again under the same id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(data.id, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder myNotification;

        // Both branches build the same notification: it is cancelled when tapped and opens
        // RegisterActvity with the "id" extra. They differ only in the small icon, a status-bar
        // drawable from Lollipop on and the launcher mipmap before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myNotification = new NotificationCompat.Builder(context).setAutoCancel(true).setColor(Color.parseColor("#5bcaef")).setSmallIcon(R.drawable.ic_stat_ic_launcher).setContentIntent(resultPendingIntent).setContentTitle(title).setContentText(msg);
        } else {
            myNotification = new NotificationCompat.Builder(context).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher).setColor(Color.parseColor("#5bcaef")).setContentIntent(resultPendingIntent).setContentTitle(title).setContentText(msg);
        }


        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, myNotification.build());
    }

    /**
     * Returns false when list is null or the write throws; otherwise returns whatever
     * FileIO.writeObject reports.
     */
    public static boolean save(Context context, ListDataNotification list) {
        if (list != null) {
            try {
                return FileIO.writeObject(context, list, filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Returns null when the read throws or the stored object is not a ListDataNotification, since
     * the cast sits inside the same try.
     */
    public static ListDataNotification getListDataNotification(Context context) {
        ListDataNotification list = null;
        try {
            list = (ListDataNotification) FileIO.readObject(context, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
