// Stand-in for Google Play services (play-services-gcm): com.google.android.gms.gcm.GoogleCloudMessaging.
// A push message is the broadcast com.google.android.c2dm.intent.RECEIVE to the app's receiver,
// sent by a run or a test in the service's place.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new GoogleCloudMessaging(appContext);
        }
        return instance;
    }

    /**
     * The registration id of this app on this device for these senders: the same on every call,
     * worked out from the app's package, the sender ids and the device id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder key = new StringBuilder(mContext.getPackageName());
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            key.append(':').append(senderId.trim());
        }
        key.append(':').append(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(key.toString().getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        }
        StringBuilder id = new StringBuilder("APA91b");
        for (byte b : digest) {
            id.append(String.format("%02x", b & 0xff));
        }
        return id.toString();
    }

    /** The intent's "message_type" extra, or "gcm" (an ordinary message) where it has none. */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
