/*
 * Downloads an APK in the background and installs it, reporting progress either in a notification
 * or by broadcast. onStartCommand installs at once when the file already exists with the expected
 * hash. Otherwise it sets the static downloading flag, creates an UpdateHandler on the calling
 * thread's looper and starts a thread that runs downloadFile. downloadFile sizes the file and
 * starts DownloadThread workers, which write into the shared file and post messages 3 (progress),
 * 2 (done) or 5 (failure); onDestroy posts 4. Only the handler updates the notification,
 * broadcasts status, starts installation and stops the service.
 */
package com.elmetia.pp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.util.ApkInstaller;
import com.elmetia.pp.util.NetClient;

import app.file.FileHasher;
import app.file.FileUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * <p>描述：Apk下载更新后台服务类</p>
 */
public class UpdateService extends Service {
	// 下载状态
	public static boolean downloading = false;

	/**
	 * A fixed id, so that notify and cancel always act on the same notification.
	 */
	private int notificationId = 1234;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	private UpdateHandler handler;
	/**
	 * The last percentage reported: written by worker threads, read by the handler, and reset to 0
	 * after completion or failure.
	 */
	int progress = 0;
	/**
	 * Comes from getContentLength, which returns -1 when the server sends no length.
	 */
	long contentLength;
	RandomAccessFile randomAccessFile;
	String savePath;
	String appFileName;
	/**
	 * downloadFile always sets this to 1, so a single worker fetches the whole file.
	 */
	int threadCount;
	int chunkSize;	// 每条线程下载的大小
	int chunkLength;
	/**
	 * Shared by the workers, each of which stores the message it is about to send here.
	 */
	private Message message;
	/**
	 * Chooses status-bar progress (true) or in-app broadcasts (false) for every status update.
	 */
	boolean notifyEnabled;	// 通知

	/**
	 * Delegates to the platform default verifier, so certificate hostnames are still checked on
	 * each HTTPS connection this service opens.
	 */
	final HostnameVerifier hostnameVerifier = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	/**
	 * <p>描述：下载线程</p>
	 */
	class DownloadThread extends Thread{
		int startOffset;// 每条线程下载的开始位置
		/**
		 * This is really a byte count, not an end position: the read loop stops once downloadByte
		 * reaches it.
		 */
		int endOffset;	// 每条线程下载的长度
		String url;
		RandomAccessFile outputFile;
		long totalLength;
		String savePath;

		public DownloadThread(int name, String url, String savePath, int startOffset, int endOffset, long totalLength) {
			// Threads are named "t0", "t1" and so on after their index.
			super.setName("t" + name);
			this.url = url;
			this.savePath = savePath;
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.totalLength = totalLength;

		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// 开始下载
				// 创建一个输出的RandomAccessFile对象
				outputFile = new RandomAccessFile(savePath, "rw");
				// 执行下载的URL
				URL downUrl = new URL(url);
				// 如果是HTTPS协议
				if (downUrl.getProtocol().toLowerCase().equals("https")) {
					// 安装证书管理器 
					installTrustManager();
					// installTrustManager runs before openConnection, so this connection picks up
					// the newly installed default socket factory.
					conn = (HttpsURLConnection) downUrl.openConnection();
					// 为HttpsURLConnection设置HostnameVerifier
					((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
				} else {
					conn = (HttpURLConnection) downUrl.openConnection();
				}
				conn.setRequestProperty("User-Agent", NetworkUtils.getUserAgent(UpdateService.this, getString(R.string.app_bundle)));
				// Asks for everything from startOffset to the end; with one worker that is
				// "bytes=0-", the whole file.
				conn.setRequestProperty("RANGE", "bytes=" + startOffset + "-");
				// 2.定位文件到startOffset开始写入
				outputFile.seek(startOffset);
				// 获取网络输入流
				is = conn.getInputStream();
				// 每次加载1024byte，并定时更新进度
				byte[] b = new byte[1024];
				int hasRead;
				new Date();
				// Counts the bytes this worker has written, checked against endOffset.
				int downloadByte = 0;
				// 下载到所需要的长度为止
				while (downloading && (hasRead = is.read(b, 0, b.length)) != -1 && downloadByte < endOffset) {
					// 2.将指定byte写入文件
					outputFile.write(b, 0, hasRead);
					b = new byte[1024];
					downloadByte += hasRead;

					// 计算下载百分比
					double lenfetch = (double) new File(savePath).length() / 1;
					int downloadPrecent = (int) (lenfetch / totalLength * 100);
					// A message is posted only when the whole percentage changes, so there are
					// about 101 at most.
					if (progress != downloadPrecent) {
						progress = downloadPrecent;
						message = handler.obtainMessage(3);
						handler.sendMessage(message);
					}

				}

				// Completion needs progress at exactly 100; if the stream ends or is stopped
				// short, no message 2 is sent.
				if (progress == 100) {
					// 下载完成发送消息
					message = handler.obtainMessage(2, new File(savePath));
					handler.sendMessage(message);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Every I/O failure ends in message 5, which the handler turns into a failure
				// report and stopSelf.
				handler.sendMessage(handler.obtainMessage(5));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(5));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(5));
			} finally {
				// Stream, file and connection are released whether the loop finishes, is stopped
				// or fails.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputFile != null) {
					try {
						outputFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	// 消息处理类
	class UpdateHandler extends Handler {
		private Context context;

		public UpdateHandler(Looper looper, final Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				switch (msg.what) {

				// 发来提示信息
				case 0:
					// Shows the text in msg.obj as a short toast.
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				// 发来下载完成信息
				case 2:
					// 重置下载进度
					progress = 0;
					// 更改下载状态
					downloading = false;
					// 判断通知是否启用
					if (notifyEnabled) {
						// The 201 status tells an in-app listener that the download has finished.
						cancelNotification();
					} else {
						sendStatusBroadcast(100, 201);
					}
					
					// 开始安装
					ApkInstaller.installApk((File) msg.obj, context);

					// 结束该服务
					stopSelf();

					break;
				// 发来正在下载信息
				case 3:
					// 启用了通知
					if (notifyEnabled) {
						// 在不同状态栏通知中更新下载进度
						updateNotificationProgress(progress);
					} else {
						// 在软件内更新下载进度
						sendStatusBroadcast(progress, 200);
					}

					break;
				// Posted by onDestroy; it closes the notification or in-app progress and clears
				// the downloading flag, which also ends any running worker loop.
				case 4:
					// 判断通知是否启用
					if (notifyEnabled) {
						cancelNotification();
					} else {
						sendStatusBroadcast(100, 201);
					}
					
					// 更改下载状态
					downloading = false;

					stopSelf();
					break;
				// 下载失败
				case 5:
					downloading = false;
					if (notifyEnabled) {
						cancelNotification();
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					} else {
						// 202 closes the in-app progress without opening the installer.
						sendStatusBroadcast(progress, 202);
					}
					progress = 0;
					// No message 4 from onDestroy: its 201 would hand the partial file to the installer.
					handler = null;
					stopSelf();
					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onDestroy() {
		// Teardown is posted as a message rather than done here, so it runs after any messages
		// already queued.
		super.onDestroy();

		// 未开始下载时没有处理句柄
		if (handler != null) {
			Message message = handler.obtainMessage(4);
			handler.sendMessage(message);
		}

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// 获得Activity传来的参数
		if (intent != null) {
			
			String url = intent.getStringExtra("url");
			appFileName = intent.getStringExtra("appName") + ".apk";
			
			notifyEnabled = intent.getBooleanExtra("isNotification", false);
			String md5hash = intent.getStringExtra("md5hash");
			//判断是否已经下载完成
			// 检查安装目录存在，否则创建目录
			FileUtils.ensureDir(AppConfig.StoragePaths.basePath);
			
			// 判断文件是否存在
			if (!FileUtils.fileExists(AppConfig.StoragePaths.basePath + appFileName)||!FileHasher.hashFile(AppConfig.StoragePaths.basePath + appFileName).equals(md5hash)) {
				// 判断网络是否连接
				if (NetworkUtils.isNetworkAvailable(this) == false) {
					// With no network it reports status 202 at 100 and returns before creating the
					// handler, so onDestroy posts nothing.
					sendStatusBroadcast(100, 202);
					return super.onStartCommand(intent, flags, startId);
				}
				// 更改下载状态
				downloading = true;
				// 初始化处理句柄
				handler = new UpdateHandler(Looper.myLooper(), this);

				// 是否启用通知
				if (notifyEnabled) {
					// 设置Notification样式
					if (android.os.Build.VERSION.SDK_INT < 26) {
						// 获取通知管理器
						notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// 获取构建者
						notificationBuilder = new NotificationCompat.Builder(UpdateService.this);

						notificationBuilder.setContentTitle("PP停车");// 设置通知标题
						// LOLLIPOP之前版本需要使用setLargeIcon显示大图标
						if (android.os.Build.VERSION.SDK_INT < 21) {
							// 设置显示的图标
							notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
									UpdateService.this.getResources(), R.drawable.pp_icon));
						}
						// 设置应用图标
						notificationBuilder.setSmallIcon(R.drawable.pp_icon);
						// 设置显示通知时间
						notificationBuilder.setWhen(System.currentTimeMillis());
						notificationBuilder.setPriority(0);
						// 设置点进去的提示信息
						notificationBuilder.setTicker("正在下载");
						notificationBuilder.setOngoing(false);
						// 发出通知
						notificationManager.notify(notificationId, notificationBuilder.build());
					}else {
						//创建通知管理器对象
						notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// 创建一个通知通道
						NotificationChannel channel  = new NotificationChannel("channel_id", "notification channel", NotificationManager.IMPORTANCE_HIGH);
		 
						// 将通知通道注册到通知管理器中
						notificationManager.createNotificationChannel(channel);
						
						// 获取Notification构造器对象
						notificationBuilder = new NotificationCompat.Builder(AppApplication.getInstance()
								.getApplicationContext(), "channel_id");

						notificationBuilder.setContentTitle("PP停车");// 设置通知标题
						
						// 设置应用图标
						notificationBuilder.setSmallIcon(R.drawable.pp_icon);
						// 设置显示通知时间
						notificationBuilder.setWhen(System.currentTimeMillis());
						notificationBuilder.setPriority(0);
						// 设置点进去的提示信息
						notificationBuilder.setTicker("正在下载");
						notificationBuilder.setOngoing(false);
						// 发出通知
						notificationManager.notify(notificationId, notificationBuilder.build());
					}
				}

				// 发送msg
				Message msg = handler.obtainMessage(3, 0);
				handler.sendMessage(msg);

				// 下载操作
				final String url_final = url;
				if (StringUtils.isEmpty(url) == false
						&& StringUtils.isEmpty(appFileName) == false) {
					// Network work runs off the main thread, because Android throws
					// NetworkOnMainThreadException on main-thread network calls.
					new Thread(new Runnable() {

						@Override
						public void run() {
							downloadFile(url_final, appFileName);
						}
					}).start();
				}
			
			} else {
				//安装apk
				ApkInstaller.installApk(new File(AppConfig.StoragePaths.basePath +
						appFileName), this);
			}

			
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * <p>描述：下载文件</p>
	 */
	private void downloadFile(String url, String fileName) {
		try {
			// 获得文件执行路径
			savePath = AppConfig.StoragePaths.basePath + fileName;
			// 创建一个URL对象
			URL downUrl = new URL(url);
			// 创建一个URLConnection对象
			HttpURLConnection conn;
			// 如果是HTTPS协议
			if (downUrl.getProtocol().toLowerCase().equals("https")) {
				// 安装证书管理器 
				installTrustManager();
				conn = (HttpsURLConnection) downUrl.openConnection();
				// 为HttpsURLConnection设置HostnameVerifier
				((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
			} else {
				conn = (HttpURLConnection) downUrl.openConnection();
			}

			// 得到文件大小
			contentLength = conn.getContentLength();
			// 创建需要下载的线程数量
			threadCount = 1;
			// 平均每个线程下载的大小
			chunkSize = (int) (conn.getContentLength() / threadCount);
			// 删除已存在的旧文件
			File file = new File(savePath);
			// The old file is removed so that leftover bytes cannot inflate the size-based
			// progress.
			if (file.exists()) {
				file.delete();
			}
			// 创建一个本地文件来保存已下载的内容
			randomAccessFile = new RandomAccessFile(file, "rw");
			// Writing one byte creates the file before the workers open it in "rw" mode.
			randomAccessFile.write(0);
			randomAccessFile.close();
			
			int endOffset;
			// 声明多条线程下载
			for (int i = 0; i < threadCount; i++) {
				// 最后一条线程还要下载剩余的部分
				if (i == threadCount - 1) {
					// The last worker also takes the remainder. For example, 1003 bytes over 2
					// threads gives offsets 0 and 501, with counts 501 and 502.
					endOffset = chunkSize + (int) (conn.getContentLength() % threadCount);
				} else {
					endOffset = chunkSize;
				}
				chunkLength = endOffset;
				// 创建下载线程并启动
				DownloadThread dt = new DownloadThread(i, url, savePath, i * chunkSize, endOffset,
						contentLength);
				dt.start();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A failure to size or create the file is reported as message 5, just like a worker
			// failure.
			handler.sendMessage(handler.obtainMessage(5));
		}
	}

	// 取消通知
	public void cancelNotification() {
		// The progress bar is cleared before the notification is removed.
		notificationBuilder.setProgress(0, 0, false);
		notificationManager.cancel(notificationId);
	}

	/**
	 * Broadcasts action "normal_action" with the progress, the APK's full path and a status code:
	 * 200 while downloading, 201 when finished or closed, 202 on failure or when there is no
	 * network.
	 */
	public void sendStatusBroadcast(int progress, int status) {
		Intent intent = new Intent("normal_action");
		intent.putExtra("ext_normal1", progress);
		intent.putExtra("ext_normal2", AppConfig.StoragePaths.basePath + appFileName);
		intent.putExtra("extra_action", status);
		sendBroadcast(intent);
	}

	public void updateNotificationProgress(int progress) {
		notificationBuilder.setContentTitle("正在下载");
		notificationBuilder.setContentText("已下载:" + progress + "%");
		notificationBuilder.setTicker("开始下载");
		notificationBuilder.setProgress(100, progress, false);
		// Notifying again with the same id replaces the progress notification in place.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * 安装证书
	 */
	public void installTrustManager(){
		// 安装证书管理器 
        TrustManager[] tm = NetClient.createTrustManagers(); 
        try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tm, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		} catch (Exception e) {
			// If setup fails, the error is only printed and the previous default factory stays in
			// place.
			e.printStackTrace();
		}
	}
}
