/*
 * Searches points inside a given park as the user types and returns the tapped one to the caller.
 * The launching Intent supplies a source name under "ext_normal1", a FinderPark under
 * "ext_normal2" and a FinderPoi under "ext_normal3". The source picks both the title and the
 * result. "FinderParkListActivity" receives code 400 with the source tag, park and chosen point.
 * "FindCarActivity" receives 1800 with the point. Each change to non-blank text sends searchPoi,
 * and its reply fills the adapter.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.FinderPois;
import com.elmetia.pp.models.NetResult;

public class PoiActivity extends BaseActivity {
	EditText searchInput;   
	private ProgressBar progressBar;
	private ImageButton clearButton;
	private ListView poiListView;
	View emptyView;
	FinderPois poiResult;
	String keyword;     
	FinderPark park;
	FinderPoi poi, currentPoi;
	com.elmetia.pp.adapters.PoiAdapter poiAdapter;
    ConfirmDialog loadingDialog;    
  	private String source;

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View paramAnonymousView,boolean paramAnonymousBoolean){
		}		
	};
	
	TextWatcher searchWatcher = new TextWatcher() {
		public void afterTextChanged(Editable paramAnonymousEditable) {	}

		public void beforeTextChanged(	CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,int paramAnonymousInt2, int paramAnonymousInt3) { }
		       
		// Non-blank text shows the clear button and progress, then searches. Blank text hides both
		// but leaves the last results in the list.
		public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,	int paramAnonymousInt2, int paramAnonymousInt3) {
			if (searchInput.getText().toString().trim().length() > 0) {
				setIndicatorsVisible(true, true);
				searchPoi(paramAnonymousCharSequence.toString().trim());
			} else {
				setIndicatorsVisible(false, false);
			}
		}
	};
	
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){		
		public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView,int paramAnonymousInt, long paramAnonymousLong){
			// The row view's tag holds its FinderPoi. In the first branch a row without a tag
			// falls back to the previously chosen currentPoi, and nothing happens if none exists.
			// In the second branch such a row returns no result.
			if(source.equals("FinderParkListActivity")){
				Intent localIntent = new Intent();
				if(paramAnonymousView != null && paramAnonymousView.getTag() != null){
				    currentPoi = (FinderPoi)paramAnonymousView.getTag();
				}
				if(currentPoi != null){
					localIntent.putExtra("ext_normal1", "PoiActivity"); 
					localIntent.putExtra("ext_normal2", park); 	
					localIntent.putExtra("ext_normal3", currentPoi); 
					setResult(400, localIntent);
					finish();
				}
			}else if(source.equals("FindCarActivity")) {
			        Intent localIntent = new Intent();
			        if(paramAnonymousView != null && paramAnonymousView.getTag() != null){
			            poi = (FinderPoi)paramAnonymousView.getTag();			
			            localIntent.putExtra("ext_normal1", poi);			
			            setResult(1800, localIntent);
			            finish();
			        }  
			}	
		}		
	};

	/**
	 * Sends both the argument and the trimmed current input. On reply, progress is hidden and the
	 * clear button follows the text at that moment. A 1001 reply that parses to null shows the
	 * empty view; errors clear the list, hide the empty view and toast only when shouldShowMessage
	 * allows.
	 */
	private void searchPoi(String text) {
		keyword = searchInput.getText().toString().trim();
		NetHelper.searchPois(park.getPark_id(), text, keyword, new NetHelper.OnResultListener() {
			@Override
			public void onResult(NetResult result) {
				dismissDialog();
				setIndicatorsVisible(searchInput.getText().toString().trim().length() > 0, false);
				if (result.code == 1001) {
					poiResult = gson.fromJson(result.result, FinderPois.class);
					if (poiResult != null) {
						poiAdapter.setData(poiResult.getRows());
						emptyView.setVisibility(View.INVISIBLE);
					} else {
						poiAdapter.setData(null);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					emptyView.setVisibility(View.INVISIBLE);
					poiAdapter.setData(null);
					if (shouldShowMessage(result)) {
						ToastHelper.show(PoiActivity.this, result.message);
					}
				}
			}
		});
	}
 
 	/**
 	 * INVISIBLE rather than GONE, so showing or hiding these indicators does not shift the search
 	 * row.
 	 */
 	private void setIndicatorsVisible(boolean searchVisible, boolean progressVisible) {
		if(searchVisible){
			clearButton.setVisibility(View.VISIBLE);
		}else{
			clearButton.setVisibility(View.INVISIBLE);
		}
		
		if(progressVisible){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.INVISIBLE);
		}
	} 
	
	public void onClick(View paramView) {
		
		switch (paramView.getId()){
		   case R.id.ib_clear:
		       // Clearing the text fires searchWatcher, which hides both indicators without
		       // sending a search.
		       searchInput.setText("");
		       break;			
		   default:
			  break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_poi);
		// The extras are read before initViews so the title below can depend on the source.
		source = getIntent().getStringExtra("ext_normal1");
		park = (FinderPark)getIntent().getSerializableExtra("ext_normal2");   
		poi = (FinderPoi)getIntent().getSerializableExtra("ext_normal3");
		initViews();			    
		if(source.equals("FinderParkListActivity")){
			titleView.setText("\u7231\u8f66\u6240\u5728\u8f66\u4f4d\u53f7");
		}else if (source.equals("FindCarActivity")) {			
			titleView.setText("\u6211\u9644\u8fd1\u7684\u8f66\u4f4d\u53f7"); 
		}
		
		progressBar = (ProgressBar)findViewById(R.id.pb_indicative);
		clearButton = (ImageButton)findViewById(R.id.ib_clear);
		searchInput = (EditText)findViewById(R.id.et_keyword);
		
		searchInput.setBackgroundColor(getResources().getColor(R.color.app_translucent_color));		
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnFocusChangeListener(focusListener);
		emptyView = findViewById(R.id.cl_no_data);
		poiListView = (ListView)findViewById(R.id.lv_poi);  		  	
		poiListView.setOnItemClickListener(itemClickListener);	
		if(poiAdapter == null){
			poiAdapter = new com.elmetia.pp.adapters.PoiAdapter(this);
		}
		poiListView.setAdapter(poiAdapter); 		
	}
}
