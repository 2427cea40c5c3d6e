/*
 * Runs a two-step grid picker that builds an abbreviation. The first tap appends an entry from the
 * first string array and swaps the grid to the second array. The second tap appends again and
 * returns the combined text with result 3001 under "ext_normal1". Back, from either the header
 * image or the key, returns to the first step when in the second step; at the first step it closes
 * with result 3002.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elmetia.pp.R;

public class PlaceAbbrActivity extends BaseActivity {
	private GridView gridView;
	String[] abbrs;
	AbbrAdapter adapter;
	/**
	 * True while waiting for the first pick; it decides whether a tap advances the picker or
	 * finishes it.
	 */
	boolean isAtStart = true;
	StringBuffer inputBuffer = new StringBuffer();

	/**
	 * Second step: clears the title and buffer and restores the first array. First step: ends with
	 * result 3002 and an empty Intent, so the caller still receives non-null data.
	 */
	final void handleBack() {
		if (!isAtStart) {
			titleView.setText("");
			inputBuffer = new StringBuffer();
			isAtStart = true;
			abbrs = getResources().getStringArray(R.array.channelAbbrs_100);
			
			adapter.notifyDataSetChanged();
		}else{
			setResult(3002, new Intent());
			finish();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes whichever array is current, so the same listener serves both steps.
			String abbr = abbrs[pos];
			inputBuffer.append(abbr);
			titleView.setText(inputBuffer.toString());
			if (isAtStart) {
				// first pick: switch the grid to the second part of the abbreviation
				abbrs = getResources().getStringArray(R.array.channelAbbrs_62);
				adapter.notifyDataSetChanged();
				isAtStart = false;
			} else {
				setResult(3001, new Intent().putExtra("ext_normal1", inputBuffer.toString()));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_place_abbr);

		initViews();
		titleView.setText("");

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {				
				handleBack();
			}
		});

		gridView=(GridView)findViewById(R.id.grid_five);
		gridView.setOnItemClickListener(itemClickListener);
    	
    	abbrs=getResources().getStringArray(R.array.channelAbbrs_100);     
    	if(adapter == null){
    		adapter = new AbbrAdapter(this);  
    	}    	
    	gridView.setAdapter(adapter);      
	}
	
	/**
	 * Consumes the back key so it always goes through handleBack and the picker can step back
	 * first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	handleBack();  	        	
		    	return true;
	        default: 
	            return super.onKeyDown(keyCode, event);
	    }  
	}
}
