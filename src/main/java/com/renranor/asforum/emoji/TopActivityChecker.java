/*
 * Reports whether the given package does not own the top activity of the most recent running task.
 * It asks ActivityManager for a single task and returns true when the list comes back empty.
 */
package com.renranor.asforum.emoji;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TopActivityChecker {
	public static boolean isNotTopActivity(Context context, String packageName) {
		boolean result = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		// An empty task list leaves the result true. Otherwise the result is true only when the
		// package names differ.
		if (runningTaskInfos.size() > 0) {
			result = !packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()) ? true : false;
		}
		return result;
	}
}
