/*
 * Runs on DecodeThread's looper and decodes camera frames with a ZXing MultiFormatReader limited
 * to SUPPORTED_FORMATS. Each R.id.decode message starts a DecodeTask, which first tries the frame
 * as given and then its inverted luminance. A failure is reported to the activity's CaptureHandler
 * as decode_failed from the background step. A success builds resultText, which onPostExecute
 * sends as decode_succeeded.
 */
package app.qrscan;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lib.log.util.LogUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.QRScanActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

final class DecodeHandler extends Handler {
	/**
	 * Passed to the reader as its POSSIBLE_FORMATS hint whenever decodeFormats is null.
	 */
	public static final List<BarcodeFormat> SUPPORTED_FORMATS = new ArrayList<BarcodeFormat>();
	static {
		SUPPORTED_FORMATS.add(BarcodeFormat.AZTEC);
		SUPPORTED_FORMATS.add(BarcodeFormat.CODABAR);
		SUPPORTED_FORMATS.add(BarcodeFormat.CODE_39);
		SUPPORTED_FORMATS.add(BarcodeFormat.CODE_93);
		SUPPORTED_FORMATS.add(BarcodeFormat.CODE_128);
		SUPPORTED_FORMATS.add(BarcodeFormat.DATA_MATRIX);
		SUPPORTED_FORMATS.add(BarcodeFormat.EAN_8);
		SUPPORTED_FORMATS.add(BarcodeFormat.EAN_13);
		SUPPORTED_FORMATS.add(BarcodeFormat.ITF);
		SUPPORTED_FORMATS.add(BarcodeFormat.MAXICODE);
		SUPPORTED_FORMATS.add(BarcodeFormat.PDF_417);
		SUPPORTED_FORMATS.add(BarcodeFormat.QR_CODE);
		SUPPORTED_FORMATS.add(BarcodeFormat.RSS_14);
		SUPPORTED_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
		SUPPORTED_FORMATS.add(BarcodeFormat.UPC_A);
		SUPPORTED_FORMATS.add(BarcodeFormat.UPC_E);
		SUPPORTED_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
	}

	private MultiFormatReader reader;
	QRScanActivity activity = null;
	private List<BarcodeFormat> decodeFormats;

	DecodeHandler(QRScanActivity activity) {
		this.activity = activity;
		initReader();
	}

	private void initReader() {
		// POSSIBLE_FORMATS keeps the reader from trying formats outside the returned collection.
		Map<DecodeHintType,Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, getDecodeFormats());
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	public Collection<BarcodeFormat> getDecodeFormats() {
		if (decodeFormats == null) {
			return SUPPORTED_FORMATS;
		}
		return decodeFormats;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			// message.obj must be a PlanarYUVLuminanceSource, or the cast throws.
			PlanarYUVLuminanceSource data= (PlanarYUVLuminanceSource)message.obj;
			DecodeTask task = new DecodeTask();
			task.execute(data);
			break;
		case R.id.quit:
			// Ending the looper makes DecodeThread.run return, which stops the decode thread.
			Looper.myLooper().quit();
			break;
		}
	}
	
	private class DecodeTask extends AsyncTask<PlanarYUVLuminanceSource, Void, Void> {

		/**
		 * An empty string means no result. onPostExecute sends decode_succeeded only when this is
		 * non-empty.
		 */
		private String resultText = "";

		@Override
		protected Void doInBackground(PlanarYUVLuminanceSource... params) {
			PlanarYUVLuminanceSource data = params[0];
			try {
				Result rawResult = null;
				if (data != null) {
					BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(data));
					try {
						rawResult = reader.decodeWithState(bitmap);
					} catch (ReaderException re) {
						// continue
					} catch (NullPointerException npe) {
						// continue
					} catch (ArrayIndexOutOfBoundsException aoe) {
						// continue
					} finally {
						// reset runs after every attempt, whether it succeeded or threw, so the
						// next decodeWithState call starts without state left from this frame.
						reader.reset();
					}

					// A second pass uses data.invert(). Here only NotFoundException is swallowed, and
					// any other exception reaches the outer catch.
					if (rawResult == null) {
						// The inverted source lets light-on-dark codes be found.
						LuminanceSource source = data.invert();
						BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
						try {
							rawResult = reader.decodeWithState(bitmap1);
						} catch (NotFoundException e) {
							// continue
						} finally {
							reader.reset();
						}
					}
				}

				// A null frame also ends up here, since rawResult was never set.
				if(rawResult == null) {
					if (activity.getCaptureHandler() != null) {
						Message message = new Message();
						message.obj = resultText;
						message.what = R.id.decode_failed;
						activity.getCaptureHandler().sendMessage(message);
					}
				} else {
					// If the format is null, resultText stays empty, so neither decode_failed nor
					// decode_succeeded is sent for this frame.
					if(rawResult.getBarcodeFormat() != null) {
						// For example, EAN_13 becomes EAN13 and gives 13, so the text 123 yields
						// "13|123\n". DATA_MATRIX becomes DATAMATRIX, which has no code, so the
						// "0|" prefix is used.
						Integer typeCode = BarcodeTypes.getTypeCode(rawResult.getBarcodeFormat().toString().replace("_", ""));
						resultText = typeCode != null ? typeCode + "|" + rawResult.getText() + "\n" : "0|" + rawResult.getText() + "\n";
					}
				}
			} catch (Exception e) {
				// Any other failure, including one from the inverted pass, is reported as
				// decode_failed so that a new frame is requested.
				e.printStackTrace();
				if (activity.getCaptureHandler() != null) {
					Message message = new Message();
					message.obj = resultText;
					message.what = R.id.decode_failed;
					activity.getCaptureHandler().sendMessage(message);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// decode_succeeded is sent only here, after doInBackground has returned.
			if (resultText != null && !resultText.equals("")) {
				if (activity.getCaptureHandler() != null) {
					Message message = new Message();
					message.obj = resultText;
					LogUtils.log(resultText);
					message.what = R.id.decode_succeeded;
					activity.getCaptureHandler().sendMessage(message);
				}
			}
		}	
	}
}
