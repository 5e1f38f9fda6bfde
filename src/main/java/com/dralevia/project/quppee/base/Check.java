/*
 * Checks connectivity and, when offline, shows a non-cancelable NormalDialog whose OK button
 * finishes the activity if isExit is true; the result is returned at once, without waiting for the
 * dialog.
 */
package com.dralevia.project.quppee.base;

import android.app.Activity;

public class Check {
	public static boolean isConnect(final Activity activity,
			final boolean isExit) {
		boolean isConnect = Connectivity.isConnected(activity);
		if (!isConnect) {
			NormalDialog.create(activity, "กรุณาเชื่อมต่ออินเตอร์เน็ต",
					new NormalDialog.CallBackNormalDialog() {

						@Override
						public void onClick() {
							if (isExit) {
								activity.finish();
							}
						}
					}).show();
		}
		return isConnect;
	}
}
