/*
 * Shows the about screen with the app version and two tap targets: one opens the app's website in
 * a browser, the other places a phone call to the number held in resources.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ToastHelper;

/**
 * 关于页面
 * 
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initViews looks up the title-bar views, so it must run after setContentView and before
		// titleView is used on the next line.
		this.initViews();
		titleView.setText(R.string.about_title);
		TextView versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText("v " + NetworkUtils.getVersionName(this));
		findViewById(R.id.wcbaButton).setOnClickListener(this);
		findViewById(R.id.serviceText).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.wcbaButton:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.app-site.example"));
			startActivity(intent);
			break;
		case R.id.serviceText:
			try
			{
				// The call URI comes from formatting the call_number string with phoneNumber; if
				// starting the call throws, for example when calling is not permitted, the catch
				// shows call_failed instead of letting the activity crash.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format(getString(R.string.call_number), getString(R.string.phoneNumber))));
				startActivity(callIntent);
			} catch (Exception e)
			{
				e.printStackTrace();
				ToastHelper.showToast(this, R.string.call_failed);
			}

			break;
		}
	}

}
