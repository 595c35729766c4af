package com.branetec.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps strong references to registered activities so finishActivity can close them all at once;
 * they are never removed from the list.
 */
public class SFActivityListApplication extends Application {
	private static SFActivityListApplication application = null;
	private List<Activity> activities = new LinkedList<Activity>();

	private SFActivityListApplication() {
	}

	/**
	 * The instance is made with the private constructor, not by the system, so it is not the
	 * running Application object.
	 */
	public static synchronized SFActivityListApplication getInstance() {
		if (application == null) {
			application = new SFActivityListApplication();
		}

		return application;
	}

	public void addActivity(Activity activity) {
		if (activity != null) {
			activities.add(activity);
		}
	}

	/**
	 * Entries stay in the list after finishing, so a second call finishes them again.
	 */
	public void finishActivity() {
		if (activities == null || activities.isEmpty()) {
			return;
		}

		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
