/*
 * Finishes the given activity when a dialog button is clicked, when the dialog is cancelled, or
 * when run as a task, as InactivityTimer does.
 */
package app.qrscan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 
 * 监听对话框退出，结束Activity
 *
 */
public final class FinishListener implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener, Runnable {
	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	public void run() {
		activity.finish();
	}
}
