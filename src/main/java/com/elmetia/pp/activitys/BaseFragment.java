/*
 * Base fragment that records the screen size and density in onCreate and stays registered with
 * BusHelper only between onResume and onPause.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.elmetia.pp.helpers.BusHelper;

/**
 * 基础fragment
 * 
 * 
 */
public abstract class BaseFragment extends Fragment
{

	/**
	 * the screenWidth.</br>
	 * 当前屏幕的宽
	 */
	protected int screenWidth;
	/**
	 * the screenHeight.</br>
	 * 当前屏幕的高
	 */
	protected int screenHeight;
	/**
	 * the density.</br>
	 * 当前屏幕的密度
	 */
	protected float density;
	/**
	 * 主线程handler
	 */
	public Handler handler = new FragmentHandler(this);

	/**
	 * release.</br>
	 * 释放资源
	 */
	protected static void release()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the metrics through the host activity's window manager, so the fragment must
		// already be attached to an activity here.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BusHelper.getInstance().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and unregistering in onPause gives each registration one removal, so
		// bus events reach the fragment only while it is resumed.
		BusHelper.getInstance().register(this);
	}
}
