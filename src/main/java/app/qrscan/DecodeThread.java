/*
 * Runs a Looper thread that hosts the DecodeHandler. The latch makes getHandler block until run
 * has created that handler, so callers never get it before it exists.
 */
package app.qrscan;

import android.os.Handler;
import android.os.Looper;

import com.elmetia.pp.activities.QRScanActivity;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

	/**
	 * 后台解码工作
	 */
	private Handler handler;
	private final CountDownLatch handlerLatch;
	QRScanActivity activity = null;

	DecodeThread(QRScanActivity activity) {
		this.activity = activity;
		handlerLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// If the wait is interrupted, the handler is returned as it stands, which may still be
			// null.
			handlerLatch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		handlerLatch.countDown();
		Looper.loop();
	}
}
