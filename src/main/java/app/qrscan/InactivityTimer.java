/*
 * Finishes the activity after 300 seconds unless restart is called first. Each restart cancels the
 * pending FinishListener and schedules a new one on a single daemon thread; shutdown cancels it
 * and stops the executor.
 */
package app.qrscan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {
	/**
	 * 启动服务用于处理没有用户交互在一段时间，它会发出一个活动结束如果发生这种情况。
	 */

	private final Activity activity;
	private final ScheduledExecutorService executor;
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		inactivityFuture = null;
		this.activity = activity;
		// The constructor starts the first countdown, so no separate start call is needed.
		restart();
	}


	private void cancelPending() {
		if (inactivityFuture != null) {
			// Passing true interrupts the finish task if it is already running.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	public void restart() {
		cancelPending();
		//启动后台退出任务
		inactivityFuture = executor.schedule(new FinishListener(activity),300, TimeUnit.SECONDS);
	}

	
	public void shutdown() {
		cancelPending();
		executor.shutdown();
	}
	
	private static final class DaemonThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			// A daemon thread does not keep the process alive once other threads have ended.
			thread.setDaemon(true);
			return thread;
		}
	}
}
