/*
 * Queues parking-lot map packages and downloads them one at a time, then unpacks, decrypts and
 * stores each map in the local database. onStartCommand appends parks to parkQueue, and
 * downloadNextPark takes the head, decrypts its URL and starts a thread in startDownload.
 * startDownload sizes the file and launches a DownloadTask with code 100, which streams bytes
 * through downloadRange. Once the file reaches full size, a task with code 200 runs syncParkMap.
 * Success and failure both post message 3, which drops the head and starts the next park; an empty
 * queue posts message 4, which stops the service.
 */
package com.elmetia.pp.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.ParkMap;
import com.elmetia.pp.util.DatabaseManager;
import com.elmetia.pp.util.DesUtils;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.XorCipher;

import common.collection.util.CollectionUtils;
import app.file.FileUtils;
import app.file.ZipUtils;
import lib.log.util.LogUtils;
import common.device.util.NetworkUtils;
import lib.text.core.CityCodeUtil;
import lib.text.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadParkMapService extends Service {
	/**
	 * A shared flag, set in onCreate, cleared on disconnect or by message 4, and checked by
	 * downloadRange before every read.
	 */
	public static boolean isRunning = false;
	/**
	 * Code 100 runs downloadRange with the constructor fields and code 200 runs syncParkMap; any
	 * other code does nothing. The no-argument constructor is used only for code 200.
	 */
	class DownloadTask extends AsyncTask<Integer, Object, Integer> {
		String url;
		String filePath;
		int startOffset;
		int length;
		long totalLength;

		public DownloadTask(int i, String url, String filePath,
				int startOffset, int length, long totalLength) {
			this.url = url;
			this.filePath = filePath;
			this.startOffset = startOffset;
			this.length = length;
			this.totalLength = totalLength;
		}

		public DownloadTask() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (params[0] == 100) {
				downloadRange(url, filePath, startOffset, length, totalLength);
			} else if (params[0] == 200) {
				syncParkMap();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		} 

	}

	class ParkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				int what = msg.what;
				switch (what) {
				// Drops the park just handled, whether it succeeded or failed, and moves on; an
				// empty queue then leads to message 4.
				case 3:
					if (currentPark != null) {
						LogUtils.log(currentPark.getPark() + "：已被移出");
						parkQueue.remove(currentPark);
						downloadNextPark();
					}
					break;
				// Also posted from onDestroy and when the queue runs empty.
				case 4:
					isRunning = false;
					DownloadParkMapService.this.stopSelf();
					break;
				}
			}
		}
	}

	/** 网络广播 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			/* 跳过第一次接收时的广播 */
			if (skipFirstReceive) {
				skipFirstReceive = false;
				return;
			}
			// A disconnect makes downloadRange return at its next read. A later reconnect calls
			// downloadNextPark, which restarts the head park from scratch because startDownload
			// deletes any partial file.
			if (!NetworkUtils.isConnected(context)) {
				isRunning = false;
			} else if (!isRunning) {
				isRunning = true;
				downloadNextPark();
			}

		}
	}

	int chunkSize, threadCount, currentChunkSize;
	String filePath;
	long fileLength;
	private FinderPark currentPark;
	private String tag;
	private ParkHandler handler;
	private boolean skipFirstReceive = true;
	NetworkReceiver networkReceiver;
	RandomAccessFile randomAccessFile;

	/** 开始下载 */
	private void startDownload(String url, String path, String filePath) {
		try {
			FileUtils.ensureDir(path);
			// Replaces the park name held in filePath with the directory plus the URL's last
			// segment, e.g. ".../a/42.zip" gives path + "42.zip"; syncParkMap later unzips this
			// path.
			this.filePath = path + url.substring(url.lastIndexOf("/") + 1);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// HttpURLConnection reports -1 when the length is unknown; downloadRange then treats
			// end of stream as completion.
			fileLength = conn.getContentLength();
			threadCount = 1;
			chunkSize = conn.getContentLength() / threadCount;
			File f = new File(this.filePath);
			// Any old file is deleted, and a single byte is written so the file exists before the
			// ranged writes overwrite it from offset 0.
			if (f.exists()) {
				f.delete();
			}
			randomAccessFile = new RandomAccessFile(f, "rw");
			randomAccessFile.write(0);
			randomAccessFile.close();
			// With one thread the loop runs once: a 5000-byte file gives offset 0 and chunk 5000 +
			// 5000 % 1 = 5000.
			for (int i = 0; i < threadCount; i++) {
				if (i == threadCount - 1) {
					currentChunkSize = chunkSize
							+ conn.getContentLength() % threadCount;
				} else {
					currentChunkSize = chunkSize;
				}
				new DownloadTask(i, url, this.filePath, i * chunkSize,
						currentChunkSize, fileLength).execute(100);
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// Offline, the park stays at the head so the network receiver restarts it on reconnect.
			if (isRunning) {
				failCurrentPark();
			}
		}
	}

	/** 下载下一个 */
	private void downloadNextPark() {
		// The head park stays in the queue while it is processed; only message 3 removes it.
		if (!CollectionUtils.isEmpty(parkQueue)) {
			try {
				currentPark = parkQueue.get(0);
				currentPark.setStatus(101);
				AppDataStore.getInstance().updateDownloadStatus(
						currentPark.getCity_id(), currentPark.getPark_id(), 101);
				sendStatus(101);
				LogUtils.log(currentPark.getPark() + "：开始下载");

				// The stored file URL is encrypted and is decrypted with a fixed key before use.
				final String fileUrl = DesUtils.decrypt(
						currentPark.getFile_url(),
						"URL_KEY_PLACEHOLDER");
				LogUtils.log(currentPark.getPark() + "：下载地址：" + fileUrl);

				// Holds the park name only for the blank check below; startDownload overwrites it.
				filePath = currentPark.getPark();

				final String dirPath = "/data/data/com.elmetia.pp/Files/ParkMap"
						+ File.separator
						+ CityCodeUtil.formatCityCode(currentPark.getCity())
						+ File.separator;

				if (!StringUtils.isBlank(fileUrl)
						&& !StringUtils.isBlank(filePath)) {
					// Network work runs off the calling thread, because downloadNextPark is called
					// from onStartCommand, the handler and the receiver.
					new Thread(new Runnable() {

						@Override
						public void run() {
							startDownload(fileUrl, dirPath, filePath);
						}

					}).start();
				} else {
					failCurrentPark();
				}
			} catch (Exception e) {
				e.printStackTrace();
				failCurrentPark();
			}
		} else {
			// 下载停车场数量为0，停止服务
			Message msg = handler.obtainMessage(4);
			handler.sendMessage(msg);
		}
	}

	
	/**
	 * 下载范围
	 * 
	 * @param url
	 *            网络文件地址
	 * @param savePath
	 *            本地保存地址(包含本地文件名)
	 * @param startOffset
	 *            开始位置
	 * @param length
	 *            长度
	 * @param totalLength
	 *            文件总大小
	 */
	public void downloadRange(String url, String savePath, int startOffset,
			int length, long totalLength) {
		RandomAccessFile raf = null;
		InputStream input = null;
		HttpURLConnection conn = null;
		try {
			raf = randomAccessFile = new RandomAccessFile(savePath, "rw");
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestProperty("User-Agent", "NetFox");
			// Requests from startOffset to the end of the file, and the seek writes those bytes at
			// the same offset.
			conn.setRequestProperty("RANGE", "bytes=" + startOffset + "-");
			randomAccessFile.seek(startOffset);
			input = conn.getInputStream();
			byte[] b = new byte[1024];
			Date now = new Date();
			int curSize = 0;
			int nPercent = 0;
			// 正常结束时直接返回，只有出错时才走下面的失败处理
			while (true) {
				// Returns without calling failCurrentPark, so the park and its status stay queued
				// for the receiver to restart.
				if (!isRunning) {
					return;
				}
				int nRead = input.read(b, 0, 1024);
				// Stops at end of stream, or once length bytes have been copied; a negative length
				// means no limit.
				if (nRead == -1 || (length >= 0 && curSize >= length)) {
					// Without a known total length, the end of the stream marks completion.
					if (nRead == -1 && totalLength < 0) {
						new DownloadTask().execute(200);
					}
					return;
				}
				randomAccessFile.write(b, 0, nRead);
				b = new byte[1024];
				curSize += nRead;
				LogUtils.log("总大小：" + totalLength + ", 当前大小："
						+ new File(savePath).length());
				// 更新下载进度
				String asd = String.format("%.0f", (double) new File(savePath)
						.length() / 1 / totalLength * 100);
				int nowPercent = Integer.parseInt(asd);
				if (nowPercent != nPercent) {
					currentPark.setPercent(nowPercent);
					sendParkProgress(currentPark);
					nPercent = nowPercent;
				}
				// 下载完成后同步停车场
				if (new File(savePath).length() == totalLength) {
					new DownloadTask().execute(200);
				}
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(input);
			closeQuietly(raf);
			if (conn != null) {
				conn.disconnect();
			}
		}
		failCurrentPark();
	}

	/**
	 * Removes the stored status, broadcasts 106 and posts message 3 so the queue advances. It
	 * reads currentPark, so it assumes a park has been taken from the queue.
	 */
	private void failCurrentPark() {
		AppDataStore.getInstance().deleteDownloadStatus(currentPark.getCity_id(), currentPark.getPark_id());
		sendStatus(106);
		handler.sendMessage(handler.obtainMessage(3));
	}

	/**
	 * Swallows close errors so that cleanup of the other resources still runs.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/*
	 * 注册网络广播
	 */
	void registerNetworkReceiver() {
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered in onCreate and unregistered in onDestroy.
		DownloadParkMapService.this.registerReceiver(networkReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any command arrives. The Handler binds to the thread running onCreate, so
		// queue changes made by its messages happen on that thread.
		isRunning = true;
		handler = new ParkHandler();
		registerNetworkReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Message msg = handler.obtainMessage(4);
		handler.sendMessage(msg);
		DatabaseManager.getInstance().close();
		DownloadParkMapService.this.unregisterReceiver(networkReceiver);
	}

	/**
	 * 发送下载状态广播
	 */
	public void sendStatus(int status) {
		// extra_action 106 marks this as a status update, and the tag from the latest start intent
		// lets receivers filter.
		Intent intent = new Intent("normal_action");
		intent.putExtra("extra_action", 106);
		intent.putExtra("extra_data", status);
		intent.putExtra("tag_action", tag);
		sendBroadcast(intent);
	}

	/**
	 * 发送同步进度广播
	 */
	public void sendParkProgress(FinderPark parkItem) {
		if (parkItem != null) {
			Intent intent = new Intent("normal_action");
			// Sends the whole park, with its updated percent, under extra_action 107.
			intent.putExtra("ext_normal1", parkItem);
			intent.putExtra("extra_action", 107);
			intent.putExtra("tag_action", tag);
			sendBroadcast(intent);
		}
	}

	/**
	 * 同步停车场
	 */
	public void syncParkMap() {
		try {
			LogUtils.log("开始同步");
			// Status 104 is recorded in the store only and is not broadcast.
			AppDataStore.getInstance().updateDownloadStatus(currentPark.getCity_id(), currentPark.getPark_id(), 104);
			ZipUtils.unzip(filePath, "ZIP_PASSWORD_PLACEHOLDER");
			// The archive must unpack to <city>/<park_id>/<park_id>.txt, e.g. park 42 gives
			// .../42/42.txt.
			String txtPath = "/data/data/com.elmetia.pp/Files/ParkMap"
					+ File.separator
					+ CityCodeUtil.formatCityCode(currentPark.getCity())
					+ File.separator
					+ currentPark.getPark_id()
					+ File.separator
					+ currentPark.getPark_id() + ".txt";
			String tempDir = "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator
					+ CityCodeUtil.formatCityCode(currentPark.getCity())
					+ File.separator + currentPark.getPark_id()
					+ File.separator;
			byte[] byteData = FileUtils.readBytes(txtPath);
			// This path posts message 3 directly instead of calling failCurrentPark, so the stored
			// download status is left in place.
			if (byteData == null || byteData.length <= 0) {
				LogUtils.log("文件读取失败");
				sendStatus(106);
				FileUtils.clearDirectoryAt(tempDir);
				FileUtils.deletePath(filePath);
				handler.sendMessage(handler.obtainMessage(3));
				return;
			}
			// Decrypts in place with a fixed key; new String then decodes the bytes with the
			// platform default charset.
			XorCipher.xorInPlace(byteData, "FILE_KEY_PLACEHOLDER");
			String json = new String(byteData);
			LogUtils.log("地图数据："+json);
			if (StringUtils.isBlank(json)) {
				LogUtils.log("文件解密失败");
				sendStatus(106);
				FileUtils.clearDirectoryAt(tempDir);
				FileUtils.deletePath(filePath);
				handler.sendMessage(handler.obtainMessage(3));
				return;
			}
			// 解析停车场地图
			List<ParkMap> maps = JsonUtil.fromJsonArray(json, ParkMap.class);
			LogUtils.log("开始插入数据库");
			// 丢到数据库
			AppDataStore.getInstance().saveParkMaps(maps);
			LogUtils.log("插入完成");
			// 删除文件
			FileUtils.deletePath(txtPath);
			FileUtils.deletePath(filePath);
			LogUtils.log("同步完成");
			// On success the park is removed from the city cache, and status 100 is both stored
			// and broadcast.
			AppApplication.getInstance().dataCacheManager.removeParkFromCities(currentPark);
			currentPark.setStatus(100);
			AppDataStore.getInstance().updateDownloadStatus(currentPark.getCity_id(), currentPark.getPark_id(), 100);
			sendStatus(100);
			LogUtils.log(currentPark.getPark() + "：下载完成");
		} catch (Exception e) {
			e.printStackTrace();
			failCurrentPark();
			// Returns here so that failCurrentPark's message 3 is not followed by a second one.
			return;
		}
		handler.sendMessage(handler.obtainMessage(3));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent adds nothing to the queue.
		if (intent != null) {
			FinderPark parkItem = (FinderPark) intent
					.getSerializableExtra("ext_normal1");
			// Each start replaces the tag, so later broadcasts carry the newest caller's tag.
			tag = intent.getStringExtra("ext_normal2");
			if (parkItem == null) {
				sendStatus(106);
				return super.onStartCommand(intent, flags, startId);
			}
			boolean contain = false;
			// Duplicates are detected by park id, and a repeated request changes nothing.
			for (FinderPark park : parkQueue) {
				if (park.getPark_id() == parkItem.getPark_id()) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				// The first park in an empty queue is marked 101 (downloading); any later park is
				// marked 103 (waiting).
				if (parkQueue.size() == 0) {
					parkItem.setStatus(101);
					AppDataStore.getInstance().insertDownloadStatus(parkItem.getCity_id(), parkItem.getPark_id(), 101);
					sendStatus(101);
				} else {
					parkItem.setStatus(103);
					AppDataStore.getInstance().insertDownloadStatus(parkItem.getCity_id(), parkItem.getPark_id(), 103);
					sendStatus(103);
				}
				parkQueue.add(parkItem);
				LogUtils.log(parkItem.getPark() + "：已加入");
			}
			// Starts work only when this new park is the sole entry; later parks wait for message
			// 3 to reach them.
			if (parkQueue.size() == 1 && !contain) {
				downloadNextPark();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The head is the park in progress; it is changed by onStartCommand and by message 3.
	 */
	private List<FinderPark> parkQueue = new ArrayList<>();

}
