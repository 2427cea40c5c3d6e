/*
 * Drives the scan loop from the activity's handler. The constructor starts the DecodeThread and,
 * on a separate thread, opens the camera and asks for a preview frame addressed to the decode
 * thread's handler as R.id.decode. Decode results come back here as messages: a failure asks for
 * another frame, while a success passes the text to the activity and stops asking until
 * R.id.restart_preview arrives. The state field gates these requests, and quitSynchronously sets
 * it to DONE so that repeated auto focus stops.
 */
package app.qrscan;

import android.os.Handler;
import android.os.Message;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.QRScanActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * 
 * 二维码分析Handler 
 *
 */
public final class CaptureHandler extends Handler {
	
	DecodeThread decodeThread = null;
	QRScanActivity activity = null;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, NetCode, DONE
	}

	public CaptureHandler(QRScanActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// Starting in SUCCESS lets the first startPreviewAndDecode call pass its guard and switch
		// to PREVIEW.
		state = State.SUCCESS;
		//启动后台预览
		new Thread(new Runnable() {
			public void run() {
					
				try {
					CameraManager.getInstance().openDriver();
					startPreviewAndDecode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void startPreviewAndDecode() {
		// This runs only from SUCCESS, so a restart while a preview is active does not issue a
		// second frame request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(
					decodeThread.getHandler(), R.id.decode);
			CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.getInstance().stopPreview();
		// Quitting the decode looper lets DecodeThread.run return; pending messages here are then
		// dropped so no stale decode or focus request is handled.
		decodeThread.getHandler().getLooper().quit();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode);
		removeMessages(R.id.auto_focus);
	}

	@Override
	public void handleMessage(Message message){
		switch (message.what) {
		case R.id.auto_focus:
			// When one auto focus pass finishes, start another.
			if (state == State.PREVIEW) {
				CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_failed:
			// When one decode fails, start another.
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(),R.id.decode);
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			// message.obj is the "typeCode|text\n" string built by DecodeHandler.
			activity.handleScanResult((String)message.obj);
			break;
		case R.id.restart_preview:
			startPreviewAndDecode();
			break;
		}
	}
}
