package com.dralevia.project.quppee;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dralevia.project.quppee.utils.UtilNotification;

import java.io.IOException;

/**
 * Registers this device for push messages and hands the register id to the backend
 * (UtilNotification.register). register_id and result_api are shown on the More tab.
 */
public class GcmRegistrationAsyncTask extends AsyncTask<Void, Void, Void> {

    public static final String SENDER_ID = "123456789012";
    /**
     * Sent as "opennoti": notifications are on unless the user turns them off on the More tab,
     * which goes through setProfile.
     */
    private static final int openNoti = 1;

    public static String register_id;
    public static String result_api;

    private Activity mActivity;

    public GcmRegistrationAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
            register_id = gcm.register(SENDER_ID);
            UtilNotification.register(mActivity, register_id, openNoti);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
