/*
 * The app's activity stack. BaseActivity adds every screen in onCreate and calls finishActivity
 * again from onDestroy. finishActivity only finishes a live screen and leaves it on the stack; the
 * entry goes once the screen is destroyed, which is the onDestroy call. So right after
 * AlarmReceiver finishes the top screen, that screen is still the top entry and
 * secondLastActivity is the screen that becomes visible, which is where its notice belongs.
 */
package com.telnovan.agent.common;

import android.app.Activity;
import android.os.Build;

import java.util.Stack;

public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的），栈为空时返回null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 获取栈顶下面的Activity，没有时返回null
	 */
	public Activity secondLastActivity() {
		if (activityStack.size() < 2) {
			return null;
		}
		return activityStack.get(activityStack.size() - 2);
	}

	/**
	 * 结束指定的Activity。A live screen is only finished here; it leaves the stack when this is
	 * called again for the destroyed screen (BaseActivity.onDestroy). Null is ignored.
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		if (isDestroyed(activity)) {
			activityStack.remove(activity);
		} else if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	private boolean isDestroyed(Activity activity) {
		// Activity.isDestroyed exists from API 17; before it, onDestroy is told apart by a
		// finishing screen or one being recreated for a configuration change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return activity.isDestroyed();
		}
		return activity.isFinishing() || activity.isChangingConfigurations();
	}
}
