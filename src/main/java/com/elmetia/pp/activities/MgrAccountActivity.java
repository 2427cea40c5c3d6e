/*
 * Account management screen: shows the cached user's phone, nickname, gender, avatar and level,
 * and lets the user change them, log out or delete the account. onCreate builds the popup item
 * lists and binds the views. onResume redraws the rows from the cached User, so edits made on the
 * bind-phone and nickname screens show on return. An avatar change runs from a popup choice to the
 * camera or gallery, then a crop, then onActivityResult decoding and saving the cropped image. The
 * image is uploaded and sent in an updateAvatar request, and only on success is the new URL
 * written into the cached user. Gender changes and account deletion go straight to network
 * requests, whose callbacks update the cache or log out.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.models.User;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.MediaPathUtils;
import com.elmetia.pp.views.RoundedImageView;
import com.elmetia.pp.util.BitmapUtil;
import app.file.FileHasher;
import lib.log.util.LogUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 账号管理
 *
 */
public class MgrAccountActivity extends BaseActivity {
	
	private RelativeLayout bindPhoneLayout;//手机号码布局
	private RelativeLayout modifyPwdLayout;//密码布局
	private TextView bindPhonePrompt;//绑定电话的提示文字
	private TextView bindPhoneText;//绑定的手机号码
	private TextView modifyPwdPrompt;
	private TextView levelNameText;
	private RoundedImageView avatarImage;
	private TextView nicknameText;
	private TextView sexText;
	
	private View rootLayout;
	private RelativeLayout hiddenLayout;
	
	private ImageView bindPhoneIcon;
	
	
	/**
	 * Filled in onCreate; the item ids 1003 and 1002 are also used as the request codes for camera
	 * and gallery, and the gender ids 100 and 101 map to gender values 1 and 0.
	 */
	private List<PopItem> avatarPopItems = new ArrayList<>();
	private List<PopItem> genderPopItems = new ArrayList<>();
	/**
	 * Below API 29 the crop writes here, and onActivityResult decodes, saves and hashes this file;
	 * onCreate also gives this path to pageStrategy on those versions.
	 */
	private String avatarPath = AppConfig.StoragePaths.cacheDir + "avatar.jpg";
	/**
	 * On API 29 and above the rotated crop result is saved here before hashing, and this is the
	 * cache path given to pageStrategy.
	 */
	private String cacheAvatarPath = "/data/data/com.elmetia.pp/Files/Cache/avatar.jpg";
	/**
	 * The camera writes its photo here; below API 29 this file is the crop source.
	 */
	private String tempAvatarPath = AppConfig.StoragePaths.cacheDir + "avatar_temp.jpg";
	
	
	/**
	 * The loading dialog shown here stays up until onAvatarUploadResult finishes; callers pass the
	 * hash of the saved avatar file as the second argument.
	 */
	private void uploadAvatar(Bitmap bitmap, String avatarFilePath) {
		showLoading(R.string.pp_um_upload_prompt);
		pageStrategy.upload("user:custom:avatar", avatarFilePath, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult beanResult) {
				onAvatarUploadResult(beanResult);
			}
		});
	}
	
	/**
	 * Must run after setContentView; showLevelName reads the cached user, so a user with a reward
	 * level must already be cached.
	 */
	private void initView() {

		initHeader();
		titleText.setText(getString(R.string.pp_um_mgr_account_title));
		bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bindPhone);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.rl_modifyPwd);
		bindPhonePrompt = (TextView) findViewById(R.id.tv_bindPhonePrompt);
		bindPhoneText = (TextView) findViewById(R.id.tv_bindPhone);
		modifyPwdPrompt = (TextView) findViewById(R.id.tv_modifyPwdPrompt);
		
		levelNameText = (TextView) findViewById(R.id.tv_levelName);
		avatarImage = (RoundedImageView) findViewById(R.id.iv_avatar);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		sexText = (TextView) findViewById(R.id.tv_sex);
		
		rootLayout = findViewById(R.id.rl_layout);
		hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
		
		bindPhoneIcon = (ImageView) findViewById(R.id.iv_bindPhoneIcon);
		
		showLevelName();
	}

	/**
	 * Handles the deleteUser result: code 1001 shows a one-button dialog whose click runs logout,
	 * while other codes toast only when handleResultError returns true.
	 */
	private void onLogoutResult(NetResult netResult) {
		dismissLoading();
		if (netResult.code == 1001) {
			dialogStrategy.showSingleButtonConfirm("注销成功", R.string.alert_know, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logout();
				}
			});
		} else if (handleResultError(netResult, false)) {
			showToastText(netResult.message);
		}
	}
	
	/**
	 * Two requests in series: the upload's bean holds the new avatar URL, and updateAvatar must
	 * succeed before the cache and the image view change.
	 */
	private void onAvatarUploadResult(BeanResult beanResult) {
		if (beanResult.code == 1001) {
			final String avatarUrl = (String) beanResult.bean;
			//更新用户头像信息
			NetHelper.create(MgrAccountActivity.this).updateAvatar(avatarUrl, new NetResultListener() {
				@Override
				public void onResult(NetResult netResult) {
					dismissLoading();
					LogUtils.info("resultCode", netResult.code + "");
					if (netResult.code == 1001) {
						//更新缓存的头像信息
						AppApplication.getInstance().dataCacheManager.getUser().setAvatar(avatarUrl);
						//更新显示图片
						com.elmetia.pp.helpers.ImageLoaderHelper.displayImage2(avatarUrl, avatarImage);
						AppApplication.getInstance().dataCacheManager.saveUser();
						AppApplication.getInstance().dataCacheManager.getUser().setUpdate(true);
					} else {
						dismissLoading();
						if (handleResultError(netResult, false)) showToastText(netResult.message);
					}
				}
			});
		} else if (handleResultError(beanResult, false)) {
			dismissLoading();
			showToastText(beanResult.message);
		}
	}
	
	/**
	 * Runs on every onResume. With no mobile number the row reads as a prompt to bind, shows its
	 * arrow and hides the password row and both dividers; with a number it shows the number, hides
	 * the arrow and shows the password row.
	 */
	private void refreshUserInfo() {

		User user = AppApplication.getInstance().dataCacheManager.getUser();
		String phone = user.getMobile();
		if (StringUtils.isEmpty(phone)) {//没有绑定手机号时
			bindPhoneText.setText(getString(R.string.pp_um_go_bind));
			
			bindPhoneIcon.setVisibility(View.VISIBLE);
			
			modifyPwdLayout.setVisibility(View.GONE);
			findViewById(R.id.v_divideModifyPwd).setVisibility(View.GONE);
			findViewById(R.id.v_divideBindphone).setVisibility(View.GONE);
		} else {//绑定手机号码后
			
			// The arrow icon is hidden in this branch, so the number text is pinned to the row's
			// right edge with a small margin.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_tiny), 0);
			bindPhoneText.setLayoutParams(lp);
			bindPhoneText.setText(phone);
			// Clicks on the bind row stop once a phone is bound; nothing in this class turns them
			// back on.
			bindPhoneLayout.setClickable(false);
			
			modifyPwdLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.v_divideModifyPwd).setVisibility(View.VISIBLE);
			modifyPwdPrompt.setText(getString(R.string.pp_pm_modify_pwd));
			
			bindPhoneIcon.setVisibility(View.GONE);
		}
		
		
		// Blank gender or nickname shows "未设置" rather than an empty label.
		String sex = user.getStrGender();
		if (!StringUtils.isBlank(sex)) {
			sexText.setText(sex);
		} else {
			sexText.setText("未设置");
		}
		
		String nickname = user.getNickname();
		if (!StringUtils.isBlank(nickname)) {
			nicknameText.setText(nickname);
		} else {
			nicknameText.setText("未设置");
		}
		
		String avatarUrl = user.getAvatar();
		// With a blank URL nothing is loaded, so the view keeps whatever it already shows.
		if (!StringUtils.isBlank(avatarUrl)) {
			com.elmetia.pp.helpers.ImageLoaderHelper.displayImageWithOptions(avatarUrl, avatarImage, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_default_avatar_02));
		}
	}
	
	/**
	 * 注销登录
	 */
	private void logout() {
		// Sends two actions and logs out the Weibo and QQ platforms before clearing the cached
		// login. If the first cache logout throws, the catch runs it and finish once more; a
		// second throw escapes.
		sendAction(1108);
		sendAction(108);
		logoutPlatform(SinaWeibo.NAME);
		logoutPlatform(QQ.NAME);
		try {
			AppApplication.getInstance().dataCacheManager.logout();
			finish();
		} catch (Exception e) {
			AppApplication.getInstance().dataCacheManager.logout();
			finish();
		}
	}
	
	/**
	 * 更新性别信息
	 * @param gender
	 */
	private void updateGender(final short gender) {
		// Example: tapping "女" while the label reads "男" calls this with 0. On code 1001 the
		// cached user is updated and saved, and the label is redrawn from getStrGender.
		showLoading(R.string.wait);
		NetHelper.create(this).updateGender(gender, new NetResultListener() {
			@Override
			public void onResult(NetResult netResult) {
				dismissLoading();
				if (netResult.code == 1001) {
					AppApplication.getInstance().dataCacheManager.getUser().setGender(gender);
					AppApplication.getInstance().dataCacheManager.saveUser();
					sexText.setText(AppApplication.getInstance().dataCacheManager.getUser().getStrGender());
					showToastText("保存成功");
				} else if (handleResultError(netResult, false)) {
					showToastText(netResult.message);
				}
			}
		});
	}

	/**
	 * 显示等级名称
	 */
	private void showLevelName() {
		User user = AppApplication.getInstance().dataCacheManager.getUser();
		// Assumes the cached user's balance and reward level are non-null; either being null
		// throws here during initView.
		levelNameText.setText(user.getUniformBalance().getReward_level().getName());

	}
	
	/**
	 * For key 9, a granted permission opens the avatar popup anchored on the root and hidden
	 * layouts; a denial shows a tip instead.
	 */
	@Override
	public void onRouteResult(int key, boolean permission) {
		if (key == 9) {
			if (permission) {
				//修改头像弹层
				popStrategy.showPopup(findViewById(R.id.rl_layout), findViewById(R.id.rl_hidden), avatarPopItems, popItemClickListener);
			} else showToastText(getString(R.string.pp_camera_image_denied_tip));
		}
	}
	
	/**
	 * For request 9 the base handling runs only when exactly three permissions are reported
	 * granted; a smaller set is only logged.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == 9) {
			LogUtils.debug("已经授权权限:" + JSON.toJSONString(perms));
			if (perms.size() == 3) {
				super.onPermissionsGranted(requestCode, perms);
			}
		} else {
			super.onPermissionsGranted(requestCode, perms);
		}
	}
	
	/**
	 * Shared by the avatar and gender popups; the tag holds the PopItem id.
	 */
	View.OnClickListener popItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = (Integer)v.getTag();
			switch (id) {
				case 100:
					// Compares the tapped text with the current label. Example: the label reads
					// "男" and "男" is tapped, so only the success toast shows and no request is
					// sent.
					String sex = ((TextView) v).getText().toString();
					if (sex.equals(sexText.getText().toString())) {
						showToastText("保存成功");
					} else {
						updateGender((short) 1);
					}
					break;
				case 101:
					sex = ((TextView) v).getText().toString();
					if (sex.equals(sexText.getText().toString())) {
						showToastText("保存成功");
					} else {
						updateGender((short) 0);
					}
					break;
				case 1002://从相册中选择
					// The result returns to onActivityResult under the same code, 1002.
					navigationStrategy.startGalleryPick(1002);
					break;
				case 1003://拍照
					//跳转到拍照页面获取头像
					navigationStrategy.startCamera(1003, tempAvatarPath);
					break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * The avatar flow passes through here twice: codes 1002 and 1003 start a crop, and codes 1004
	 * and 1005 read the crop result, save it, hash the file and upload it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		LogUtils.info("SetAvatar", "requestcode=" + requestCode + ":resultcode=" + resultCode);
		
		switch (requestCode) {
			case 1002: //选择相册图片
				// The gallery case goes on whenever data is non-null and does not check
				// resultCode.
				if (data != null) {
					// On API 29 and above the picked URI is cropped directly; below that the URI
					// is turned into a file path and cropped into avatarPath.
					if (Build.VERSION.SDK_INT >= 29) {
						navigationStrategy.startUriCropSecondary(data.getData(), 5.0F, 3.0F, 250.0F, 250.0F);
					} else {
						navigationStrategy.startFileCropSecondary(new File(MediaPathUtils.getRealPathFromUri(this, data.getData())), new File(avatarPath), 5.0F, 3.0F, 250.0F, 250.0F);
					}
				}
				break;
			case 1003://拍照
				if (resultCode == RESULT_OK) {
					if (Build.VERSION.SDK_INT >= 29) {
						// Crops the URI the camera wrote to, as returned by
						// navigationStrategy.getOutputUri.
						navigationStrategy.startUriCrop(navigationStrategy.getOutputUri(), 5.0F, 3.0F, 250.0F, 250.0F);
					} else {
						navigationStrategy.startFileCrop(new File(tempAvatarPath), new File(avatarPath), 5.0F, 3.0F, 250.0F, 250.0F);
					}
				}
				break;
			case 1004:
			case 1005:
				if (resultCode == RESULT_OK) {
					if (Build.VERSION.SDK_INT >= 29) {
						Bitmap bitmap = null;

						// Reads the orientation column of the cropped output; degree stays 0 when
						// the cursor is null, the column is absent or its value is null.
						Cursor c = getContentResolver().query(navigationStrategy.getOutputUri(), null, null, null, null);

						int degree = 0;
						
						if (c != null) {
							c.moveToFirst();
							int orientationColumnIndex = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
							if (orientationColumnIndex >= 0) {
								String orientationValue = c.getString(orientationColumnIndex);
								
								if (orientationValue != null) {
									degree = Integer.parseInt(orientationValue);
								}
							}
							
							c.close();
							// Target width is one third of the screen height minus the status bar.
							// Example: height 2340 and status bar 80 give (2340 - 80) / 3 = 753.
							int width = (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3.0f);
							bitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(), width);
						}
						
						// The bitmap is decoded only when the cursor was non-null, so a null
						// cursor also ends here with the toast.
						if (bitmap == null) {
							showToastText("加载裁剪后图片为空");
							return;
						}
						
						// Applies the orientation read above so the saved and uploaded image is
						// upright.
						bitmap = BitmapUtil.rotate(bitmap, degree);

						if (bitmap != null) {
							// The file is saved first because the hash is computed from the file
							// on disk, and that hash is what uploadAvatar receives.
							BitmapUtil.save(bitmap, cacheAvatarPath);
							String sign = FileHasher.hashFile(cacheAvatarPath);
							uploadAvatar(bitmap, sign);
						}
					} else {
						//从头像文件里面获取图片
						Bitmap bitmap = BitmapUtil.decodeFile(new File(avatarPath), 400);
						if (bitmap != null) {
							BitmapUtil.save(bitmap, avatarPath);
							String sign = FileHasher.hashFile(avatarPath);
							uploadAvatar(bitmap, sign);
						}
					}
				}
				break;
			default:
				break;
		}
	}
	

	
	
	/**
	 * Each branch logs an analytics event before acting on the clicked view.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_bindPhone://绑定新的手机号码
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountMobile,AnalyticsEventKeys.accountPhoneNumber);
			intent.setClass(this, BindPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_modifyPwd:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountPassword,AnalyticsEventKeys.accountChangePassword);
			intent.setClass(this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountLogout,AnalyticsEventKeys.accountExitLogin);
			dialogStrategy.showFeedbackDialog(getString(R.string.pp_um_prompt_logout),
					R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The sign-out request has a null listener, so its result is ignored
							// and logout runs at once without waiting for it.
							NetHelper.create(MgrAccountActivity.this).signOut(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), null);
							logout();
						}
					});
			break;
		case R.id.rl_modifyNickname:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountNickName,AnalyticsEventKeys.accountNickNameCn);
			startActivity(new Intent(this, ModifyNicknameActivity.class));
			break;
		case R.id.rl_modifyAvatar:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountAvatar,AnalyticsEventKeys.accountAvatarCn);
			// The avatar popup is not shown here; onRouteResult shows it for key 9 when permission
			// is granted.
			ImagePicker.getInstance().checkPermission(this, resultCallback);
			break;
		case R.id.iv_avatar://点击查看大图
			// Passes the avatar's screen position, with the status bar height added to y, its
			// size, the avatar URL, a source tag and the default drawable;
			// overridePendingTransition(0, 0) turns off the system transition.
			Intent intent1 = new Intent(this, BigImageActivity.class);
			int[] location = new int[2];
			avatarImage.getLocationOnScreen(location);
			intent1.putExtra("ext_normal1", location[0]);
			intent1.putExtra("ext_normal2", location[1] + ScreenUtils.getStatusBarHeight(this));
			intent1.putExtra("ext_normal3", avatarImage.getWidth());
			intent1.putExtra("ext_normal4", avatarImage.getHeight());
			
			intent1.putExtra("ext_normal5", AppApplication.getInstance().dataCacheManager.getUser().getAvatar());
			intent1.putExtra("ext_normal6", "MgrAccountActivity");
			intent1.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
			startActivity(intent1);
			overridePendingTransition(0, 0);
			break;
		case R.id.rl_modifySex:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountSex,AnalyticsEventKeys.accountSexCn);
			popStrategy.showPopup(rootLayout, hiddenLayout, genderPopItems, popItemClickListener);
			break;
		case R.id.rl_level:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountPointsRank,AnalyticsEventKeys.accountMyLevel);
			startActivity(new Intent(this, BoundsActivity.class));
			break;
		case R.id.tv_logoff:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.accountLogoff,AnalyticsEventKeys.accountCancelAccount);
			// The first listener only closes the dialog; the second closes it and sends
			// deleteUser, whose result goes to onLogoutResult.
			dialogStrategy.showLogoffDialog(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogStrategy.dismissLogoffDialog();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogStrategy.dismissLogoffDialog();
					NetHelper.create(MgrAccountActivity.this).deleteUser(new NetResultListener() {
						
						@Override
						public void onResult(NetResult netResult) {
							onLogoutResult(netResult);
						}
					});
					
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The popup lists are filled before any popup can open. initView needs the layout set first,
	 * and pageStrategy must be initialised before its cache path is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mgraccount);
		setPageTag("MgrAccountActivity");
		LogUtils.debug("MgrAccountActivity============onCreate");
		initMobSdk();
		avatarPopItems.add(new PopItem(1003, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.TOP_RADUIS));
		avatarPopItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
		avatarPopItems.add(new PopItem(1002, PopStrategy.PopItemFun.FUNCTION, "从相册选择", PopStrategy.PopItemBg.BOTTOM_RADUIS));
		
		genderPopItems.add(new PopItem(100, PopStrategy.PopItemFun.FUNCTION, "男", PopStrategy.PopItemBg.TOP_RADUIS));
		genderPopItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
		genderPopItems.add(new PopItem(101, PopStrategy.PopItemFun.FUNCTION, "女", PopStrategy.PopItemBg.BOTTOM_RADUIS));
		
		initView();
		initNavigationStrategy();
		initPopStrategy();
		initPageStrategy();
		// Picks the cache path that matches the file the 1004/1005 branch saves on this API level.
		if (Build.VERSION.SDK_INT >= 29) {
			pageStrategy.setCachePath(cacheAvatarPath);
		} else {
			pageStrategy.setCachePath(avatarPath);
		}
		initDialogStrategy();
	}
	
	/**
	 * Refreshing here rather than only in onCreate picks up a phone, nickname or avatar changed
	 * elsewhere while this screen was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("com.elmetia.pp", "MgrAccountActivity========================onRestoreInstanceState");
	}

}
