/*
 * Lets the user enter a plate as abbreviation plus number, choose a nearby park, and check the
 * parking area before moving to OrderActivity. Saved plates from ChannelHelper, keyed by user
 * identity, prefill the input and fill a drop-down list. Nearby parks from getNearbyPois fill a
 * list in which tapping selects one park. Submit validates the number, requires a selected park
 * and calls checkParkingArea. On success it saves the plate and opens OrderActivity with the park
 * uuid, abbreviation, number and parsed ParkInfo. ChannelHelper.init is called before every query,
 * save or delete.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.checkkit.util.NumberUtils;
import common.device.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.OrderActivity;
import com.elmetia.pp.activities.PlaceAbbrActivity;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Park;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.MyListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlateNoPayActivity extends BaseActivity {
	private Gson gson = new Gson();

	private void setButtonStyle(Button button, boolean enabled) {
		button.setEnabled(enabled);
	}

	/**
	 * Returns false for anything that is not an EditText, null included, since instanceof fails on
	 * null. Points on the border count as inside: for a view at x 100 with width 300, x 400 is not
	 * outside.
	 */
	private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
		if (!(view instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return ev.getX() < location[0] || ev.getX() > location[0] + view.getWidth()
				|| ev.getY() < location[1] || ev.getY() > location[1] + view.getHeight();
	}
	ParkInfo parkInfo;
	List<Plate> plates = new LinkedList<Plate>();
	/**
	 * Set again after the abbreviation picker returns and consumed in onResume, which then sets
	 * the submit button from the input length instead of enabling it outright.
	 */
	private boolean needsRefresh = true;
	String abbr;
    String plateNumber, parkUuid;
    /**
     * Page passed to getNearbyPois; nothing in this class changes it from 1.
     */
    private int pageNo = 1;    
    TextView abbrView;
    private LinearLayout plateListLayout;
    private ImageView arrowIcon;
	EditText plateInput;
	Button submitButton;	
	private MyListView plateListView;
	MyListView parkListView;
	com.elmetia.pp.adapters.ParkAdapter parkAdapter;
	private com.elmetia.pp.adapters.PlateAdapter plateListAdapter;
	private List<Park> parks = new LinkedList<Park>(); 

	private boolean listCollapsed = true;

	/**
	 * Tapping an unselected park clears every selection and marks that one, so at most one park is
	 * selected. Tapping the already selected park changes nothing. The list height is re-measured
	 * after the adapter refresh.
	 */
	AdapterView.OnItemClickListener parkClickListener = new AdapterView.OnItemClickListener(){
        @Override    
		public void onItemClick(AdapterView<?>  paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
        	boolean isSelected = parks.get(paramAnonymousInt).isSelected();        	
        	if (!isSelected) {
        		for(int i=0;i<parks.size();i++){       			
					parks.get(i).setSelected(false); 
				}		    					    				
			    Park park=parks.get(paramAnonymousInt);   
			    park.setSelected(true);    			
			    parkAdapter.notifyDataSetChanged();
				UiUtils.setListViewHeightToContent(parkListView); 
        	} 				
		}
	};

    AdapterView.OnItemClickListener plateClickListener = new AdapterView.OnItemClickListener(){
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    	// Guards against taps on an empty or missing adapter before reading the Plate at pos.
	    	if(parent != null && parent.getAdapter() != null && parent.getAdapter().getCount() > 0){
				Plate plate = (Plate) parent.getAdapter().getItem(pos);
				if(plate != null){
					collapsePlateList();
					abbr = plate.getAbbr();
					abbrView.setText(abbr);
					plateInput.setText(plate.getNo());
					plateInput.setSelection(plateInput.length());			
					// Keeps the keyboard from opening after a pick; tapping the field in onClick
					// makes it focusable again.
					plateInput.setFocusable(false);  		
				}
			}
		}
   };

	private TextWatcher inputWatcher = new TextWatcher() {
        @Override
		public void afterTextChanged(Editable paramAnonymousEditable) { }

        @Override 
		public void beforeTextChanged(CharSequence paramAnonymousCharSequence,int paramAnonymousInt1, int paramAnonymousInt2,int paramAnonymousInt3) { }

        @Override
		public void onTextChanged(CharSequence paramAnonymousCharSequence,int paramAnonymousInt1, int paramAnonymousInt2,int paramAnonymousInt3) {	
        	// Submit is enabled when the trimmed text has 5 or more characters, for example
        	// "12345" but not "1234". The submit handler then requires exactly 5 characters,
        	// untrimmed.
        	if (PlateNoPayActivity.this.plateInput.getText().toString().trim().length() > 4) {
				PlateNoPayActivity.this.setButtonStyle(  
						PlateNoPayActivity.this.submitButton, true);
			}else{	
			    setButtonStyle(submitButton, false);
			}
		}
	};
   
   /**
    * Hides the drop-down but keeps its header row visible only when saved plates exist. INVISIBLE
    * keeps the row's space in the layout.
    */
   final void collapsePlateList() {
	   listCollapsed = true;
	   arrowIcon.setImageResource(R.drawable.dn_arrow);
	   plateListView.setVisibility(View.GONE); 
	   if ( plates.size()  > 0)    plateListLayout.setVisibility(View.VISIBLE);
       else     plateListLayout.setVisibility(View.INVISIBLE);      
   } 
   
   @Override 
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // On ACTION_DOWN, a touch outside the focused EditText drops the plate input's focus and
      // hides the keyboard. A touch outside an open plate list collapses it. The list check uses
      // strict inequalities, so its border counts as outside.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		  View focusedView = getCurrentFocus();  		  
		  if(isTouchOutsideEditText(focusedView, ev)){
			 EditText input = plateInput;	
			 plateInput.setFocusable(false);  
			 NetworkUtils.hideKeyboard(this, input);
		  }
    	  if(!listCollapsed && plateListView != null){      		   
        	  boolean needsHideView = true;
        	  
    		  int[] location = new int[2];
    		  plateListView.getLocationInWindow(location);
    		  int left = location[0];
    		  int top = location[1];
    		  int bottom = top + plateListView.getHeight();
    		  int right =  left + plateListView.getWidth();			
    		  if(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom){
    			  needsHideView = false;
    		  }
			
        	  if(needsHideView){
        		    collapsePlateList();
        	  } 					
      	  }       	 
    	  return super.dispatchTouchEvent(ev);
      }
     // Events other than ACTION_DOWN go to the window first, and to onTouchEvent only when nothing
     // there consumed them.
     boolean bool = getWindow().superDispatchTouchEvent(ev); 
     if (!bool) {  	   
		 return onTouchEvent(ev);
	 }
	 return true;  
   }

   @Override 
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){  			
		   switch (requestCode) {
		       // 1000 is the picker launched from tv_abbr. Result 3001 carries the chosen
		       // abbreviation, which is saved under "PlaceAbbr" so onCreate restores it. The plate
		       // is stored only when a number has already been submitted.
		       case 1000:
		           switch (resultCode){    				    
		           case 3001:
			           abbr = data.getStringExtra("ext_normal1"); 
			           PrefsProvider.getInstance().putString("PlaceAbbr", abbr);
				
				       if(!StringUtils.isBlank(abbr) && !StringUtils.isBlank(plateNumber)){	
					     ChannelHelper.init(this);
					     ChannelHelper.savePlate(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), new Plate(abbr, plateNumber));       
				       }			
				
				       abbrView.setText(abbr);
				       break;
		           default:
		        	   break;
		           }
		           // Also reached for result 3002, because the picker always returns an Intent, so
		           // onResume re-checks the button.
		           needsRefresh = true;
		           break;
		       default:
		    	   break;
		   }
		}
   }
   
   public void onClick(final View paramView) {
         Intent intent = new Intent();	
		 switch (paramView.getId()){
		     case R.id.tv_abbr: {
		       intent.setClass(this, PlaceAbbrActivity.class);
		       startActivityForResult(intent, 1000);
		       break;
		     }

		     case R.id.et_plate_number: {
		       // Reverses the setFocusable(false) calls elsewhere so the field can take focus and
		       // show the keyboard.
		       if (!plateInput.isFocused()) {
		           plateInput.setFocusable(true);  	
		           plateInput.setFocusableInTouchMode(true);
		           plateInput.requestFocus();
		           
		           EditText input = plateInput;	
		           NetworkUtils.showKeyboard(this);
		       }
		       break;
		     }
		     
		     case R.id.ll_initial: {
		       // Opening hides the keyboard and queries saved plates for the user, the
		       // abbreviation and the current text. The adapter is replaced only when results
		       // exist; otherwise its earlier items stay. Closing queries again so
		       // collapsePlateList can decide whether the header row stays visible, then shows the
		       // keyboard.
		       if(listCollapsed == true){
		           NetworkUtils.hideKeyboard(this, plateInput);
			       listCollapsed = false;			
			       plateListView.setVisibility(View.VISIBLE);  
			       arrowIcon.setImageResource(R.drawable.up_arrow);		      
			
			       ChannelHelper.init(this);
			       plates = ChannelHelper.queryPlates(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), abbr, plateInput.getText().toString().trim());
			       if(plates != null && plates.size() > 0){
					   plateListAdapter.clearItems(); plateListAdapter.addItems(plates);
					   plateListAdapter.notifyDataSetChanged();
					   UiUtils.setListViewHeightToContent(plateListView);			    		
			       }
			
		       }else{
			       ChannelHelper.init(this);
			       plates = ChannelHelper.queryPlates(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), abbr, plateInput.getText().toString().trim());
			       collapsePlateList();
			   
			       EditText input = plateInput;	
			       NetworkUtils.showKeyboard(this);
		       }    					   
 		       break;	
		     }

		     case R.id.btn_cancel: {
			    // The delete button's tag holds its Plate. The row is removed from the store by id
			    // and from the in-memory list, and the header row is hidden once none remain.
			    Plate plate = (Plate)paramView.getTag();
			    ChannelHelper.init(this);
		        ChannelHelper.deletePlate(plate.getID());
			    plates.remove(plate);  
			    plateListAdapter.clearItems(); plateListAdapter.addItems(plates);
			    plateListAdapter.notifyDataSetChanged();  
			    if(plates.size() > 0){
					plateListLayout.setVisibility(View.VISIBLE);
				}else{
					plateListLayout.setVisibility(View.INVISIBLE);				
				}                                               
				break;
		     }
				
		     case R.id.btn_submit: {
			    submitButton.setClickable(true);

			    plateNumber = plateInput.getText().toString();
			    // Checks run in order: empty, length other than 5, pattern mismatch, no selected
			    // park. Each failure toasts and stops before any request.
			    if (StringUtils.isEmpty(plateNumber)) {
				    ToastHelper.showToast(PlateNoPayActivity.this, "");
				    break;
			    }
			    if (plateNumber.length() != 5){
				    ToastHelper.showToast(PlateNoPayActivity.this, "\u8f66\u724c\u53f7\u53ea\u80fd\u662f5\u4f4d");
				    break;
		        }
			    if (!NumberUtils.matches(plateNumber, "")){
				    ToastHelper.showToast(PlateNoPayActivity.this, "\u8f66\u724c\u53f7\u4e0d\u5408\u6cd5");
				    break;
			    }

			    Park selectedPark = null;
			    Iterator<Park> parkIterator = parks.iterator();
			    while (parkIterator.hasNext()) {
				  Park park = parkIterator.next();
				  if (park.isSelected()) {
					  selectedPark = park;
					  break;
				  }
			    }
			    if (selectedPark == null) {
				    ToastHelper.showToast(PlateNoPayActivity.this, "");
				    return;
			    }
			    parkUuid = selectedPark.getUuid();
				
			    // Disabled while the request is pending. Failure paths enable it again; on success
			    // it stays disabled until onResume enables it, because needsRefresh is then false.
			    submitButton.setEnabled(false);			   
			    showLoading(R.string.waiting);
			    String uuid = parkUuid;
			    // The full plate sent to the server is the abbreviation followed directly by the
			    // 5-character number.
			    String plate = abbr + plateNumber;
			    AppApplication.getInstance().dataCacheManager.getUser().getIdentity();
			    NetHelper.create(this).checkParkingArea(uuid, plate, "", new NetHelper.OnResultListener(){
			    	@Override  
			    	public void onResult(NetResult result) { 
			    		dismissLoading();
			    		if (result.code == 1001) {
			    			// A reply that parses to null counts as failure: the button is
			    			// re-enabled and nothing is saved.
			    			parkInfo = gson.fromJson(result.result.toString(), ParkInfo.class);
			    			if (parkInfo == null) {
			    				submitButton.setEnabled(true);
			    				ToastHelper.showToast(PlateNoPayActivity.this, "");
			    			} else {
			    				ChannelHelper.init(PlateNoPayActivity.this);
			    				ChannelHelper.savePlate(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), new Plate(abbr, plateNumber));
			    				Intent orderIntent = new Intent(PlateNoPayActivity.this, OrderActivity.class);
			    				orderIntent.putExtra("ext_normal1", 1);
			    				orderIntent.putExtra("ext_normal2", parkUuid);
			    				orderIntent.putExtra("ext_normal3", abbr);
			    				orderIntent.putExtra("ext_normal4", plateNumber);
			    				orderIntent.putExtra("ext_normal5", parkInfo);
			    				startActivity(orderIntent);
			    			}
			    		} else {
			    			submitButton.setEnabled(true);
			    			dismissLoading();
			    			if (handleResultError(result, false)) {
			    				ToastHelper.showToast(PlateNoPayActivity.this, result.message);
			    			}
			    		}
			    	}
			    });
		        break;
		     }
		     default:
		    	break;
		 } 
   } 
    
 	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_plate_without_pay_new);
			
		initHeader();		
	    titleText.setText("");
    	submitButton = (Button) findViewById(R.id.btn_submit);	    	
        abbrView = (TextView) findViewById(R.id.tv_abbr);
    	plateInput = (EditText) findViewById(R.id.et_plate_number);    	
    	
    	plateInput.setBackgroundDrawable(null);      	    		
		plateInput.addTextChangedListener(inputWatcher);
    	plateInput.setFocusable(false);
        // Restores the last picked abbreviation; the first saved plate found below can replace it.
        abbr = PrefsProvider.getInstance().getString("PlaceAbbr", ""); 
        abbrView.setText(abbr);
        arrowIcon = (ImageView)findViewById(R.id.iv_tab_change);        

    	parkListView = (MyListView)findViewById(R.id.lv_amyres);
		parkListView.setOnItemClickListener(parkClickListener);		     
        if (parkAdapter == null ) {
			parkAdapter = new com.elmetia.pp.adapters.ParkAdapter(this, parks);
		}        
		parkListView.setAdapter(parkAdapter);       
		
    	plateListView = (MyListView)findViewById(R.id.lv_abbr_history);
    	plateListView.setOnItemClickListener(plateClickListener);
    	if (plateListAdapter == null) {
    		plateListAdapter = new com.elmetia.pp.adapters.PlateAdapter(this);  
		}  
    	plateListView.setAdapter(plateListAdapter);     	
    	plateListLayout = (LinearLayout) findViewById(R.id.ll_initial);     	    	
    	
        ChannelHelper.init(this);   
    	plates = ChannelHelper.queryPlates(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), abbr, plateInput.getText().toString().trim());
    	// The first saved plate fills the abbreviation and number; the header row opens only with
    	// two or more plates.
    	if ( plates.size() > 0  ) {
    		    abbr = plates.get(0).getAbbr();
    		    abbrView.setText(abbr); 
    		    plateInput.setText(plates.get(0).getNo());
    		    plateInput.setSelection(plates.get(0).getNo().length());
    		    plateInput.setFocusable(false);  	
    	     }  	 
    	if (plates.size()>= 2) {
        	plateListLayout.setVisibility(View.VISIBLE);  
         }  		 

    	showLoading(R.string.waiting);
	   // Without a cached location no request is sent; the toast replaces the list and the loading
	   // indicator is closed at once.
	   if(AppApplication.getInstance().dataCacheManager.location != null){
           NetHelper.create(this).getNearbyPois(pageNo, 10, AppApplication.getInstance().dataCacheManager.location.getLatitude(),AppApplication.getInstance().dataCacheManager.location.getLongitude(),
       		1, 0, MarkerType.PARK, new NetHelper.OnResultListener() {
       	        @Override
       			public void onResult(NetResult result) {   				    
       	        	dismissLoading();
       	        	if (result.code == 1001) {
       	        		// Parsed parks replace the adapter's items, and the list height is
       	        		// re-measured for the new rows.
       	        		List<Park> list = gson.fromJson(result.result, new TypeToken<List<Park>>() {}.getType());
       	        		parkAdapter.clearItems(); parkAdapter.addItems(list);
       	        		UiUtils.setListViewHeightToContent(parkListView);
       	        	} else if (handleResultError(result, false)) {
       	        		ToastHelper.showToast(PlateNoPayActivity.this, result.message);
       	        	}
       		    }		
       	    }); 
      }else{
		  ToastHelper.showToast(this, "\u5f53\u524d\u4f4d\u7f6e\u5b9a\u4f4d\u5931\u8d25"); 
		  dismissLoading();
	  } 
 }

	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	 }

    @Override
	protected void onResume() {
		super.onResume();
     	// Returning after needsRefresh was consumed, for example from OrderActivity, enables
     	// submit regardless of the input length.
     	if (needsRefresh) {
			needsRefresh = false;
			setButtonStyle(submitButton, (plateInput.getText().toString().trim().length() > 4));
		} else {
			submitButton.setEnabled(true);
		}
         
        ChannelHelper.init(this);
    	plates = ChannelHelper.queryPlates(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), abbr, plateInput.getText().toString().trim());

 		// Only ever shows the header row here; hiding it is left to collapsePlateList and the
 		// delete handler.
 		if(plates != null && plates.size() > 0){  
 			plateListLayout.setVisibility(View.VISIBLE);   
 		}   			
 	}
}
