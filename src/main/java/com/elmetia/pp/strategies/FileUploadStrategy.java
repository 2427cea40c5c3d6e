/*
 * Uploads a cached file in two network steps: upload stores the caller's callback and requests an
 * uploader token, handleTokenResult pulls the token out and sends the file at cachePath through
 * uploadAvatar, and handleUploadResult reads the returned link and passes it to the stored
 * callback with code 1001. setCachePath must run before the token arrives. A failure at either
 * step dismisses the loading indicator of the activity, which must be a BaseActivity.
 */
package com.elmetia.pp.strategies;

import android.app.Activity;

import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.NetResult;

import lib.log.util.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadStrategy {
	private boolean showErrors = true;
	private BeanCallback callback;
	private Activity activity;
	private String cachePath;
	
	public FileUploadStrategy(Activity activity){
		this.activity = activity;
	}

	private void handleTokenResult(BeanResult result){
		if(result.code == 1001){
			String token = (String) result.bean;
			
			try {
				JSONObject json = new JSONObject(token);
				// If the bean is not JSON with a token field, the error is logged and the raw bean
				// string is sent as the token.
				token = json.getString("token");
			} catch (JSONException e) {
				LogUtils.error(e.toString());
			}
			File file = new File(this.cachePath);
			NetHelper.create(this.activity).uploadAvatar(token, file, "json",
					new NetResultListener() {
						
						@Override
						public void onResult(NetResult result) {
							handleUploadResult(result);
						}
					});
		}else{
			((BaseActivity)activity).dismissLoading();
			// handleResultError decides whether the message is shown; showErrors is an extra gate
			// that starts true.
			if(showErrors && ((BaseActivity)activity).handleResultError(result, false)){
				((BaseActivity)activity).showToastText(result.message);
			}
		}
	}
	
	private void handleUploadResult(NetResult result){
		String errorCode = result.result;
		String message = result.message;

		if ("1001".equals(errorCode)) {
			 try {
				JSONObject json = new JSONObject(message);
				String url = json.getString("link");
				// The success path does not dismiss the loading indicator; only the failure paths
				// here do.
				callback.onBeanResult(new BeanResult(1001, "数据获取成功", url));
				
			} catch (JSONException e) {
				((BaseActivity)activity).dismissLoading();
				if(showErrors){
					((BaseActivity)activity).showToastText("服务器开小差了~");
				}
				LogUtils.error(e.toString());
			}
		} else{
			((BaseActivity)activity).dismissLoading();
			if(showErrors && ((BaseActivity)activity).handleResultError(result, false)){
				((BaseActivity)activity).showToastText(result.message);
			}
		}
	}
	
	public void setCachePath(String path){
		this.cachePath = path;
	}
	
	public void upload(String url, String fileList, BeanCallback callback){
		this.callback = callback;
		
		NetHelper.create(this.activity).getUploaderToken(url, fileList, new BeanCallback() {
			
			@Override
			public void onBeanResult(BeanResult result) {
				handleTokenResult(result);
			}
		});
	}
}
