/*
 * Base activity for screens such as AboutActivity and AgreementActivity: onCreate adds it to
 * ActivityStack, reads the screen metrics, keeps the screen on and registers an MReceiver for
 * "normal_action" broadcasts, and onDestroy undoes the stack entry and the receiver. Subclasses
 * call initViews after setContentView to bind the shared title-bar views. One dialog field is
 * shared by the showDialog methods, isDialogShowing and dismissDialog, so only the latest loading
 * dialog is tracked. handleNetResult turns response codes into error toasts or into logout2, which
 * clears the login and opens LoginActivity for result 1002.
 */
package com.elmetia.pp.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.Gson;
import common.device.util.NetworkUtils;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.dialog.LoadingDialog;
import com.elmetia.pp.listeners.LogoutCallback;
import com.elmetia.pp.auth.AppKeys;
import com.elmetia.pp.managers.StatsManager;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.NetResult;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.umeng.analytics.MobclickAgent;

/**
 * activtiy基类
 * 
 * 
 */
public class BaseActivity extends Activity
{
	/**
	 * 主线程handler
	 */
	public Handler handler = new MainHandler(this);
	/**
	 * 是否返回到主界面
	 */
	public boolean backToMain = true;
	/**
	 * 标题栏上的按钮
	 */
	public ImageButton backButton;
	/**
	 * 标题栏左边按钮
	 */
	public ImageView leftImage;
	/**
	 * 标题栏右边按钮
	 */
	public Button rightButton;
	/**
	 * 标题栏右边图标
	 */
	public ImageView rightIcon;
	/**
	 * 当前屏幕的宽
	 */
	public int screenWidth;
	/**
	 * 当前屏幕的高
	 */
	public int screenHeight;
	/**
	 * Holds the latest dialog created by a showDialog method, even one never shown because the
	 * activity was finishing; isDialogShowing and dismissDialog read it.
	 */
	Dialog dialog;
	public Gson gson = new Gson();
	/**
	 * Copied from the display metrics in onCreate; it stays 0 until then.
	 */
	float density = 0;
	/**
	 * Gates the toast in showErrorAndDismiss and the login screen in logout2; when false those
	 * steps are skipped, though logout2 still clears the login.
	 */
	public boolean visible = true;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so each activity instance
	 * owns exactly one receiver.
	 */
	private MReceiver receiver;
	public RelativeLayout titleBar;
	public TextView titleView;
	public TextView rightText;
	DisplayMetrics displayMetrics;

	public AudioManager audioManager;

	public ConfirmDialog sharedState;

	/**
	 * 判断触摸点是否在EditText之外
	 */
	public static boolean isTouchOutsideEditText(View v, MotionEvent event)
	{
		// Only an EditText can count as touched outside; null or any other view gives false. The
		// bounds are strict: with the field at left 10, top 100, width 200, height 50, a touch at
		// (50, 120) is inside and gives false, while one at (10, 120) on the left edge counts as
		// outside and gives true.
		if ((v != null) && (v instanceof EditText))
		{
			int[] l =
				{ 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if ((!((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom))))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 错误和取消操作
	 * 
	 * @param errMsg
	 *            错误信息
	 */
	private void showErrorAndDismiss(String errMsg)
	{
		// The dialog is dismissed even when the toast is skipped because visible is false.
		dismissDialog();
		if (visible)
			ToastHelper.showToast(this, errMsg);
	}

	/**
	 * 退出登录并转到登录界面
	 */
	protected final void logout2()
	{
		dismissDialog();
		try
		{
			// Login type 200 logs out through LoginActivity.qqAuth when it exists and type 400
			// sends a LogoutAPI request with the stored access token; any other type goes straight
			// to clearing the login.
			if (AppApplication.getInstance().getLoginInfo().getType() == 200)
			{
				if (LoginActivity.qqAuth != null)
				{
					LoginActivity.qqAuth.logout(BaseActivity.this);
				}
			}
			if (AppApplication.getInstance().getLoginInfo().getType() == 400)
			{
				new LogoutAPI(AppKeys.readAccessToken(this)).logout(new LogoutCallback(BaseActivity.this));
			}
			AppApplication.getInstance().clearLogin();
			if (visible)
			{
				Intent intent = createLoginIntent();
				startActivityForResult(intent, 1002);
			}

		} catch (Exception e)
		{
			// If any logout step throws, the login is still cleared and, when visible, the login
			// screen still opens with request code 1002, so a failed third-party logout does not
			// leave the local login in place.
			AppApplication.getInstance().clearLogin();
			if (visible)
			{
				Intent intent = createLoginIntent();
				startActivityForResult(intent, 1002);
			}
		}
	}

	/**
	 * 导航
	 */
	public final void navigateTo(double lng, double lat)
	{

		// When there is no network, the toast shown next is the only one.
		boolean isNet = NetworkUtils.isNetworkAvailable(this);
		if (!isNet)
		{
			showToastById(R.string.network_unavailable);
			return;
		}
		// Without a current location there is no start point, and nothing is launched.
		BDLocation currentLoc = AppApplication.getInstance().currentLocation;
		if (currentLoc == null)
		{
			return;
		}
		// Both points use BD09_MC coordinates, so the lng and lat passed in must be in that system
		// too; the start is the application's stored current location.
		BNaviPoint startPoint = new BNaviPoint(currentLoc.getLongitude(), currentLoc.getLatitude(), "从这里开始", BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(lng, lat, "到这里结束", BNaviPoint.CoordinateType.BD09_MC);
		BaiduNaviManager.getInstance().launchNavigator(BaseActivity.this, startPoint, endPoint, 1, true, 1, new NavigationListener(this));
	}

	/**
	 * 显示资源中的消息
	 */
	public final void showDialogById(int value)
	{
		// When a dialog is already showing, only its dialog_message text changes, so repeated
		// calls update one dialog instead of stacking new ones.
		if (!isDialogShowing())
		{
			dialog = LoadingDialog.createLoadingDialog(this, getResources().getString(value), true, null);
			// Showing is skipped while the activity is finishing, but the new dialog is still
			// stored in dialog.
			if (!isFinishing())
			{
				dialog.show();
			}
		} else
		{
			TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
			text.setText(getString(value));
		}
	}

	/**
	 * 广播处理
	 * 
	 * @param what
	 *            广播类型
	 * @param data
	 *            广播附加数据
	 */
	public void onActionReceived(int what, Intent data)
	{
		switch (what)
		{
		case 1104:
			// Each BaseActivity registers its own receiver, so isTaskRoot limits these toasts to
			// the task's root activity instead of one toast per open screen.
			if (isTaskRoot())
			{
				showToastById(R.string.network_unavailable);
			}
			break;
		case 1105:
			if (isTaskRoot())
			{
				showToastById(R.string.map_auth_fail);
			}

			break;

		}
	}

	/**
	 * 处理消息
	 */
	protected void handleMessage(Message msg)
	{
		// Sub classes should override this method.
	}

	/**
	 * 网络正常时才跳转
	 */
	public final void startIfNetworkAvailable(Intent intent)
	{
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
		{
			showToastById(R.string.network_unavailable);
		} else
		{
			startActivity(intent);
		}
	}

	/**
	 * 如果已经登录就执行相应操作，否则就转到登录界面
	 */
	public final void startAfterLogin(Intent intent, int requestCode)
	{
		// When logged in and intent is null nothing starts; when not logged in the login screen
		// opens with the caller's requestCode so the caller can act on its result.
		if (AppApplication.getInstance().getLoginInfo().isLogin())
		{
			if (intent != null)
			{
				startActivity(intent);
			}
		} else
		{
			Intent loginIntent = createLoginIntent();
			startActivityForResult(loginIntent, requestCode);
		}
	}

	/**
	 * 跳转
	 */
	public final void startActivityAndFinish(Intent newActivityIntent, boolean finishCurrentON)
	{
		startActivity(newActivityIntent);
		if (finishCurrentON)
		{
			finish();
		}
	}

	/**
	 * 设置按钮样式
	 */
	public final void setButtonEnabledStyle(Button button, boolean enable)
	{
		// Disabling also swaps in the gray background and text color; enabling restores btn_large
		// and the title_text color.
		if (!enable)
		{
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_large_gray);
			button.setTextColor(getResources().getColor(R.color.button_bg_gray));
		} else
		{
			button.setEnabled(true);
			button.setTextColor(getResources().getColor(R.color.title_text));
			button.setBackgroundResource(R.drawable.btn_large);
		}
	}

	/**
	 * 显示提示
	 */
	public final void showDialogText(String value)
	{
		if (!isDialogShowing())
		{
			dialog = LoadingDialog.createLoadingDialog(this, value, true, null);
			if (!isFinishing())
			{
				dialog.show();
			}
		} else
		{
			TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
			text.setText(value);
		}
	}

	/**
	 * 处理响应的信息
	 * 
	 * @param result
	 * @return 未被当作错误处理时返回true
	 */
	public final boolean handleNetResult(NetResult result)
	{
		boolean success = false;
		// Codes -999, 1500, 1503, -500 and 0 show the server message, 504 shows the timeout text,
		// and 401 or 1401 log out; each of these returns false. Any other code, such as 200, falls
		// to default and returns true, so 0 counts as an error here.
		switch (result.code)
		{
		case -999:
		case 1500:
		case 1503:
			showErrorAndDismiss(result.message);
			break;
		case -500:
			showErrorAndDismiss(result.message);
			break;
		case 0:
			showErrorAndDismiss(result.message);
			break;
		case 401:
		case 1401:
			logout2();
			break;
		case 504:
			showErrorAndDismiss(getString(R.string.net_time_out_error));
			break;
		default:
			success = true;
			break;
		}
		return success;
	}

	/**
	 * Looks up the shared title-bar views by id, so it must run after setContentView with a layout
	 * that contains leftImage, or the setOnClickListener call fails on null; leftImage then acts
	 * as the back control.
	 */
	public final void initViews()
	{
		titleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new BackClickListener(this));
		titleView = (TextView) findViewById(R.id.titleText);
		backButton = (ImageButton) findViewById(R.id.backButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightText = (TextView) findViewById(R.id.rightText);
		rightIcon = (ImageView) findViewById(R.id.rightIcon);

	}

	/**
	 * 显示消息
	 */
	public final void showDialogByStringId(int value)
	{
		if (!isDialogShowing())
		{
			dialog = LoadingDialog.createLoadingDialog(this, getString(value), true, null);
			if (!isFinishing())
			{
				dialog.show();
			}
		} else
		{
			TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
			text.setText(getString(value));
		}
	}

	/**
	 * 设置按钮是否可用样式
	 */
	public final void setButtonStyle(Button button, boolean enable)
	{
		if (!enable)
		{
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_large_gray);
			button.setTextColor(getResources().getColor(R.color.button_bg_gray));
		} else
		{
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.btn_large);
			button.setTextColor(getResources().getColor(R.color.title_text));
		}
	}

	/**
	 * 显示土丝
	 */
	public final void showToast(String text)
	{
		ToastHelper.showToast(this, text);
	}

	/**
	 * 返回
	 */
	public final void goBack()
	{
		onBackPressed();
	}

	/**
	 * 根据id显示土丝
	 */
	public final void showToastById(int textId)
	{
		ToastHelper.showToast(this, textId);
	}

	public final boolean isDialogShowing()
	{
		return ((dialog != null) && dialog.isShowing());
	}

	/**
	 * 取消dailog
	 */
	public final void dismissDialog()
	{
		try
		{
			// Any exception from dismiss is ignored, so callers such as onDestroy and the error
			// path of handleNetResult carry on.
			if ((dialog != null) && dialog.isShowing())
			{
				dialog.dismiss();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * 创建登录intent
	 */
	public final Intent createLoginIntent()
	{
		// The back_main extra is added only when backToMain is false, so LoginActivity sees it
		// either absent or false.
		Intent intent = new Intent(this, LoginActivity.class);
		if (!backToMain)
		{
			intent.putExtra("back_main", backToMain);
		}
		return intent;
	}

	/**
	 * Field initializers run when the activity is constructed, so both this listener and
	 * authListener exist before initNaviEngine passes them, whatever their place in the class.
	 */
	private BNaviEngineManager.NaviEngineInitListener naviInitListener = new NaviInitListener(BaseActivity.this);

	/**
	 * 初始化百度导航
	 */
	public final void initNaviEngine()
	{
		String sdcardPath = null;

		// When external storage is not mounted, sdcardPath stays null and initEngine receives
		// null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			sdcardPath = Environment.getExternalStorageDirectory().toString();
		}
		BaiduNaviManager.getInstance().initEngine(this, sdcardPath, naviInitListener, authListener);
	}

	private LBSAuthManagerListener authListener = new AuthListener(BaseActivity.this);

	/**
	 * 检测网络
	 */
	public final boolean checkNetwork()
	{
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			showToastById(R.string.network_unavailable);
			return false;
		} else
		{
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so ActivityStack lists only activities not yet
		// destroyed.
		ActivityStack.getInstance().addActivity(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// The filter holds only "normal_action", matching the action check in MReceiver.onReceive.
		receiver = new MReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("normal_action");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed before super.onDestroy, so a showing dialog is not left attached
		// to the destroyed window.
		dismissDialog();
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
		unregisterReceiver(receiver);
		StatsManager.getInstance().onActivityDestroyed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Analytics pause and resume are reported only when AppConfig.devModel is RELEASE; both
		// checks use the same condition so each resume report has a matching pause.
		if (AppConfig.devModel == DevModel.RELEASE)
		{
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (AppConfig.devModel == DevModel.RELEASE)
		{
			MobclickAgent.onResume(this);
		}
	}

	public static class MReceiver extends BroadcastReceiver
	{
		final BaseActivity activity;

		public MReceiver(BaseActivity activity)
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("normal_action"))
			{
				// A missing extra yields -1, which matches no case in onActionReceived, so such a
				// broadcast does nothing in the base class.
				int what = intent.getIntExtra("extra_action", -1);
				activity.onActionReceived(what, intent);
			}
		}
	}
}
