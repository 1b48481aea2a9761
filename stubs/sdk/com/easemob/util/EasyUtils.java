// Stand-in for the Easemob chat SDK's EasyUtils, written for this project.
package com.easemob.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class EasyUtils {

	/** Whether the app's process is the one in front, as the ActivityManager reports it. */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
