package com.renbera.libs.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities; BaseActivity adds each one on create and removes it on destroy.
 */
public class AppManager {
	private static AppManager instance;

	private final List<Activity> activities = new ArrayList<>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open activity.
	 */
	public void finishAll() {
		for (Activity activity : new ArrayList<>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
