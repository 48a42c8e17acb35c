package com.mimeno.newsbody;

import java.util.Iterator;
import java.util.Stack;

import android.app.Activity;

/**
 * App-wide stack of the open article screens. A related link opens one article over another;
 * the logo pops back to a single one.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** Stacks a new screen; closed ones are dropped so they are not held. */
	public void pushActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.push(activity);
	}

	/** Finishes every stacked screen but the bottom-most one of the given class. */
	public void popAllActivityExceptOne(Class<?> cls) {
		Activity kept = null;
		for (Activity a : activities) {
			if (kept == null && a.getClass().equals(cls) && !a.isFinishing()) {
				kept = a;
			} else if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
		if (kept != null) {
			activities.push(kept);
		}
	}
}
