/*
 * Reads details of this install from the system; neither method keeps any state between calls.
 */
package com.dralevia.project.quppee.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class MyDevice {

    /**
     * A stable id of this device (the ANDROID_ID; no phone permission needed).
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the app's own package is logged and reported as version 0, so
            // callers get a number rather than an exception.
            return 0;
        }
    }
}
