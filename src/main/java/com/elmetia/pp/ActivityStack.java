/*
 * Keeps one process-wide list of activities in push order, treats the last one pushed as the top,
 * and finishes them by exact class, all at once, or from the top down. The loops that finish
 * several activities iterate over a copy of the list, so entries removed while finishing cannot
 * break the iteration.
 */
package com.elmetia.pp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：BaseActivity 创建时入栈、销毁时出栈，可按类关闭界面
 */
public class ActivityStack {

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static final ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void push(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		// ArrayList.remove drops only the first matching entry, so an activity pushed twice stays
		// listed once.
		activities.remove(activity);
	}

	public Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public void finishTop() {
		Activity top = getTopActivity();
		if (top != null) {
			top.finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		finishActivityWithResult(cls, false);
	}

	// 关闭该类的所有界面，resultOk 为 true 时先设置 RESULT_OK
	public void finishActivityWithResult(Class<?> cls, boolean resultOk) {
		for (Activity activity : new ArrayList<>(activities)) {
			// getClass() == cls matches only the exact class, not subclasses.
			if (activity.getClass() == cls) {
				if (resultOk) {
					activity.setResult(Activity.RESULT_OK);
				}
				activity.finish();
			}
		}
	}

	public void finishAllExcept(Class<?> cls) {
		for (Activity activity : new ArrayList<>(activities)) {
			if (activity.getClass() != cls) {
				activity.finish();
			}
		}
	}

	public void finishAll() {
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
	}

	// 关闭栈中位于该类最上层界面之上的所有界面；栈中没有该类时全部关闭
	public void backTo(Class<?> cls) {
		// Walks from the last entry downward and finishes each one until the first activity of
		// exactly cls is met.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass() == cls) {
				return;
			}
			activity.finish();
		}
	}
}
