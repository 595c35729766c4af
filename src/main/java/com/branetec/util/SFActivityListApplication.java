package com.branetec.util;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps weak references to registered activities so finishActivity can close them all at once;
 * destroyed and finishing activities are dropped from the list.
 */
public class SFActivityListApplication extends Application {
	private static SFActivityListApplication application = null;
	private List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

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
		Iterator<WeakReference<Activity>> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity registered = iterator.next().get();
			if (registered == null || registered.isFinishing()) {
				iterator.remove();
			}
		}
		if (activity != null) {
			activities.add(new WeakReference<Activity>(activity));
		}
	}

	/**
	 * Entries are removed from the list after finishing.
	 */
	public void finishActivity() {
		if (activities == null || activities.isEmpty()) {
			return;
		}

		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
