/*
 * Nickname edit screen: the field is pre-filled with the cached nickname, and the header's save
 * text sends the new one to the server unless it is blank or unchanged. On success the cached user
 * is updated and saved, and the screen closes.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import lib.text.util.StringUtils;

/**
 * description: 修改昵称
 *
 */
public class ModifyNicknameActivity extends BaseActivity {
	
	private EditText nicknameEdit;
	/**
	 * Holds the last text taken from the field on save; onActivityResult resends this value.
	 */
	private String nickname;
	
	private void initView() {
		initHeader();
		titleText.setText(R.string.pp_um_modify_nickname);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(R.string.pp_save));
		
		nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
		
		nickname = AppApplication.getInstance().dataCacheManager.getUser().getNickname();
		try {
			if (!StringUtils.isEmpty(nickname)) {
				nicknameEdit.setText(nickname);
				nicknameEdit.setSelection(nickname.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新用户昵称
	 * @param newNickname 新昵称
	 */
	private void updateNickname(final String newNickname) {
		// On code 1001 the cached user gets the new nickname, is flagged as updated and saved
		// before the screen closes; other codes toast only when handleResultError returns true.
		NetHelper.create(this).updateNickname(newNickname, new NetResultListener() {
			@Override
			public void onResult(NetResult netResult) {
				dismissLoading();
				if (netResult.code == 1001) {
					AppApplication.getInstance().dataCacheManager.getUser().setNickname(newNickname);
					AppApplication.getInstance().dataCacheManager.getUser().setUpdate(true);
					AppApplication.getInstance().dataCacheManager.saveUser();
					finish();
					showToastText("保存成功");
				} else if (handleResultError(netResult, false)) {
					showToastText(netResult.message);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1002 with non-null data resends the stored nickname.
		if (data == null) return;
		
		if (requestCode == 1002) {
			updateNickname(nickname);
		}

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_txt_right:
			nickname = nicknameEdit.getText().toString();
			// A blank name is rejected, and an unchanged name closes the screen with the success
			// toast and sends no request.
			if (StringUtils.isBlank(nickname)) {
				showToastText("昵称不能为空");
				return;
			}
			if (!nickname.equals(AppApplication.getInstance().dataCacheManager.getUser().getNickname())) {
				updateNickname(nickname);
			} else {
				finish();
				showToastText("保存成功");
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_nickname);
		setPageTag("ModifyNicknameActivity");
		finishAfterLogin = false;
		initView();
	}

}
