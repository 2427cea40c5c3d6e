/*
 * Base for the app's fragments. It listens for "normal_action" broadcasts between attach and
 * detach and routes their int extra to the onBroadcastReceived hook. Permission grants, permission
 * denials and ImagePicker results all end up in the onPermissionResult hook. It also binds the
 * shared header views and offers navigation helpers gated on network and login. Subclasses must
 * set rootView before calling initHeader or findView. The host must be a BaseActivity, because
 * toasts, dialogs and navigation cast to it.
 */
package com.elmetia.pp.fragments;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.annotation.PermissionManager;
import com.elmetia.pp.helpers.ImagePicker;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;

import java.util.List;

public class BaseFragment extends Fragment implements PermissionManager.PermissionCallbacks {

	private MReceiver receiver;
	/**
	 * Reports an ImagePicker result as an allowed permission result, so subclasses handle picker
	 * actions and permission actions in one switch.
	 */
	public ImagePicker.ResultListener actionListener = new ImagePicker.ResultListener() {

		@Override
		public void onResult(int action) {
			BaseFragment.this.onPermissionResult(action, true);
		}
	};

	/**
	 * Set by subclasses, normally in onCreateView; initHeader and findView dereference it.
	 */
	public View rootView;
	public RelativeLayout searchBoxLayout;
	public RelativeLayout titleLayout;
	public ImageView leftIcon, exitIcon;
	public ImageButton rightIconButton;
	public Button rightButton;
	public TextView titleText, rightText;
	public ImageView rightMenuTip;

	/**
	 * Creates a new receiver on each call and overwrites the field; onDetach unregisters whichever
	 * instance the field holds.
	 */
	private void registerActionReceiver() {
		receiver = new MReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("normal_action");
		// Registered on each attach; the filter admits only "normal_action". Not exported, like the
		// activities' receiver.
		getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void showErrorRes(int resId) {
		((BaseActivity) getActivity()).showToast(resId);
	}

	public void showError(String text) {
		((BaseActivity) getActivity()).showToastText(text);
	}

	/**
	 * Shows the activity's loading dialog with the resource text, passing true for both cancel
	 * flags.
	 */
	public void showMessageRes(int resId) {
		showMessage(getString(resId), true, true);
	}

	public void showMessage(String text, boolean isCancelable, boolean isCancelableTouchOutside) {
		((BaseActivity) getActivity()).showLoadingDialog(text, isCancelable, isCancelableTouchOutside);
	}

	/**
	 * No-op hook; subclasses override it to act on a broadcast's extra_action, which is -1 when
	 * the extra is absent.
	 */
	public void onBroadcastReceived(int action, Intent intent) {
	}

	/**
	 * No-op hook reached from grants (isAllow true), denials (false) and ImagePicker results
	 * (always true).
	 */
	public void onPermissionResult(int action, boolean isAllow) {
	}

	/**
	 * When the user is logged out, the given intent is dropped and the login screen opens for
	 * result with requireCode, so the subclass's onActivityResult must handle that code.
	 */
	public void startActivityRequireLogin(Intent intent, int requireCode) {
		if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
			startActivity(intent);
		} else {
			startActivityForResult(((BaseActivity) getActivity()).buildLoginIntent(), requireCode);
		}
	}

	public void startActivityIfNetworkAvailable(Intent intent, int requireCode) {
		if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			showErrorRes(R.string.pp_net_error);
		} else {
			startActivityRequireLogin(intent, requireCode);
		}
	}

	public class MReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only normal_action, so the action is non-null here.
			if (action.equals("normal_action")) {
				onBroadcastReceived(intent.getIntExtra("extra_action", -1), intent);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerActionReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Unregisters before super.onDetach, while getActivity still returns the host; this pairs with
	 * the registration in onAttach.
	 */
	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiver);
		super.onDetach();
	}

	public View findView(int vid) {
		return rootView.findViewById(vid);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Passes this fragment to PermissionManager as the PermissionCallbacks receiver.
		PermissionManager.handlePermissionResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		LogUtils.info("已经授权权限:" + JSON.toJSONString(list));
		onPermissionResult(requestCode, true);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		LogUtils.info("已经拒绝权限:" + JSON.toJSONString(list));
		onPermissionResult(requestCode, false);
	}

	/**
	 * rootView must contain the shared header ids. The left icon asks the activity to goBack,
	 * while the exit icon finishes the activity outright.
	 */
	public void initHeader() {
		searchBoxLayout = (RelativeLayout) rootView.findViewById(R.id.rl_searchBox);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.head_rl_title);
		leftIcon = (ImageView) rootView.findViewById(R.id.head_ibtn_left);
		exitIcon = (ImageView) rootView.findViewById(R.id.head_ibtn_exit);

		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).goBack();
			}
		});

		exitIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleText = (TextView) rootView.findViewById(R.id.head_txt_title);
		rightIconButton = (ImageButton) rootView.findViewById(R.id.head_ibtn_right);
		rightButton = (Button) rootView.findViewById(R.id.head_btn_right);
		rightText = (TextView) rootView.findViewById(R.id.head_txt_right);
		rightMenuTip = (ImageView) rootView.findViewById(R.id.iv_right_menu_tip);
	}
	

	/**
	 * Below KitKat this always returns true. From KitKat on it returns true only when the
	 * fine-location app-op is MODE_ALLOWED, so every other mode counts as not permitted.
	 */
	public boolean hasLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager ops = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
			int locationOK = ops.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), getActivity().getPackageName());
			if (locationOK == AppOpsManager.MODE_ALLOWED) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
}
