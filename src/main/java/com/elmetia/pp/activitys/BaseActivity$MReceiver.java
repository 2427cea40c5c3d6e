package com.elmetia.pp.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseActivity$MReceiver extends BroadcastReceiver
{
	final BaseActivity activity;

	public BaseActivity$MReceiver(BaseActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Ignores other actions. A missing extra_action reaches onActionReceived as -1.
		if (action.equals("normal_action"))
		{
			int what = intent.getIntExtra("extra_action", -1);
			activity.onActionReceived(what, intent);
		}
	}
}
