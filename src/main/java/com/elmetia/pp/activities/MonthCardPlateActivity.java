/*
 * Lets the user enter a vehicle plate for a monthly-card parking lot and binds that plate to the
 * lot on the server. The plate is split into eight one-character TextViews, kept in plateViews in
 * entry order. Selecting a slot highlights it and slides a PlateKeyBorad up into view by setting
 * its top margin; the key set depends on the slot. Key presses come back through keyBoardListener,
 * which writes the character, moves to the next slot and re-checks whether the save button is
 * enabled. Saving joins the slots, uppercases the result and sends it with the lot's uuid.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthCardParking;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.PlateKeyBorad;
import com.elmetia.pp.views.PlateKeyBorad.KeyBoardFun;
import com.elmetia.pp.views.PlateKeyBorad.KeyBoardType;

import java.util.ArrayList;
import java.util.List;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class MonthCardPlateActivity extends BaseActivity {
	/**
	 * Slots in entry order: province, letter, five characters, then the optional extra slot. Next
	 * and previous navigation walk this list by index.
	 */
	private List<TextView> plateViews=new ArrayList<TextView>();
	/**
	 * Slot that receives keyboard input. selectPlateView(null) leaves it pointing at the last
	 * selected slot.
	 */
	private TextView selectedPlateView;
	private TextView provinceView;
	private TextView abbrView;
	private TextView plateView1;
	private TextView plateView2;
	private TextView plateView3;
	private TextView plateView4;
	private TextView plateView5;
	private TextView newEnergyPlateView;
	private PlateKeyBorad keyBoard;
	private TextView parkingNameView;
	private TextView parkingAddressView;
	private Button saveButton;
	private MonthCardParking monthCardParking;
	/**
	 * Two-character plate prefix. Its first character goes to the province slot and its second to
	 * the letter slot.
	 */
	private String plateCity;

	/**
	 * The parking extra is read before initView, because initView shows its name and address.
	 * initOrderStrategy must also run before initView, because initView ends in updateSaveButton,
	 * which uses orderStrategy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_monthcard_plate);
		
		initOrderStrategy();
		
		setPageTag("MonthCardPlateActivity");
		
		monthCardParking=(MonthCardParking) getIntent().getSerializableExtra("ext_normal1");
	    
		initView();	
	}
	
	private void fillPlateDefaults() {
		if (StringUtils.isEmpty(plateCity)) {
			plateCity = "粤B";
		}
		// Only an empty prefix is replaced by the default. A one-character prefix leaves both
		// prefix slots blank.
		if (!StringUtils.isEmpty(plateCity) && plateCity.length() >= 2) {
			provinceView.setText(String.valueOf(plateCity.charAt(0)));
			abbrView.setText(String.valueOf(plateCity.charAt(1)));
		}
		updateSaveButton();
	}
	
	private void selectPreviousPlateView() {
		// The loop starts at index 1, so the province slot has no previous slot and DEL there
		// keeps the selection where it is.
		for(int i=1; i<plateViews.size(); i++) {
			if (selectedPlateView == plateViews.get(i)) {
				selectPlateView(plateViews.get(i-1));
				break;
			}
		}
	}
	
	private void showKeyBoard(final KeyBoardType keyBoardType){
		keyBoard.setKeyboardType(keyBoardType);
		// Measuring with UNSPECIFIED specs gives the keyboard's natural height before layout,
		// which the margin below needs.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		keyBoard.measure(w, h);
		// Top margin that rests the keyboard on the bottom of the screen. For example, screen
		// 1920, keyboard 600 and status bar 60 give 1260. When no navigation bar is reported, its
		// height is added to the screen height.
		int marginTop = ScreenUtils.hasNavigationBar(this) 
				? ScreenUtils.getScreenHeight(this) - keyBoard.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(this)
				: ScreenUtils.getScreenHeight(this) + ScreenUtils.getNavigationBarHeight(this) - keyBoard.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(this);
		RelativeLayout.LayoutParams rl = (LayoutParams) keyBoard
				.getLayoutParams();
		// A nonzero getMarginTopValue from the keyboard overrides the computed margin.
		rl.setMargins(0,keyBoard.getMarginTopValue()!=0?keyBoard.getMarginTopValue():marginTop, 0, 0);
		keyBoard.requestLayout();
		keyBoard.setKeyBoardListener(keyBoardListener);
		
		LogUtils.debug("marginTop="+rl.topMargin);
		
		// Key measurement waits 20 ms so it runs after the layout requested above. Any exception
		// is only printed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					keyBoard.measureKeys(keyBoardType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 20);
	}

	private void initView(){
		initHeader();
		titleText.setText("添加月卡");
		
		saveButton=(Button) findViewById(R.id.btn_save);
		
		parkingNameView=(TextView) findViewById(R.id.tv_parkingName);
		parkingNameView.setText(monthCardParking.getUsingParkName());
		parkingAddressView=(TextView) findViewById(R.id.tv_parkingAddress);
		parkingAddressView.setText(monthCardParking.getAddress());
		
		// The prefix is looked up from the cached location's city; fillPlateDefaults substitutes a
		// default when the lookup is empty.
		plateCity = AppDataStore.getInstance().getPlaceAbbr(
				AppApplication.getInstance().dataCacheManager.location.getCity());
		provinceView=(TextView) findViewById(R.id.tv_province);
		abbrView=(TextView) findViewById(R.id.tv_abbr);
		plateView1=(TextView) findViewById(R.id.tv_plate1);
		plateView2=(TextView) findViewById(R.id.tv_plate2);
		plateView3=(TextView) findViewById(R.id.tv_plate3);
		plateView4=(TextView) findViewById(R.id.tv_plate4);
		plateView5=(TextView) findViewById(R.id.tv_plate5);
		newEnergyPlateView=(TextView) findViewById(R.id.tv_plateNew);
		plateViews.add(provinceView);
		plateViews.add(abbrView);
		plateViews.add(plateView1);
		plateViews.add(plateView2);
		plateViews.add(plateView3);
		plateViews.add(plateView4);
		plateViews.add(plateView5);
		plateViews.add(newEnergyPlateView);
		keyBoard=(PlateKeyBorad) findViewById(R.id.ll_keyboard);
		// The keyboard starts parked below the visible area, with a top margin equal to the screen
		// height (plus the navigation bar height when none is reported). hideKeyBoard uses the
		// same value.
		int y=ScreenUtils.hasNavigationBar(this) ? ScreenUtils.getScreenHeight(this) : ScreenUtils.getScreenHeight(this)+ScreenUtils.getNavigationBarHeight(this);
		RelativeLayout.LayoutParams rl = (LayoutParams) keyBoard.getLayoutParams();
		rl.setMargins(0, y, 0, 0);
		keyBoard.requestLayout();
		keyBoard.setKeyBoardListener(keyBoardListener);
		
		fillPlateDefaults();
		
		// Selecting the first slot opens the Chinese keyboard as soon as the page appears.
		selectPlateView(provinceView);
		
	}
    
	// Bind plate number
	private void submitPlate() {
		showLoading(R.string.wait);
		// Empty slots add nothing to the string, so only the entered characters are sent, in slot
		// order.
		NetHelper.create(this).bindMonthCard(getFullPlate().toUpperCase(), monthCardParking.getUuid(), new NetResultListener() {
					@Override
					public void onResult(NetResult result) {
						dismissLoading();
						// Code 1001 is handled as success: the parking list activity is closed,
						// action 301 is sent and this page finishes. Otherwise a toast appears
						// only when handleResultError returns true.
						if (result.code == 1001) {
							ActivityStack.getInstance().finishActivity(
									MonthCardParkingActivity.class);
							sendAction(301);
							finish();
						} else {
							if (handleResultError(result, false)) {
								showToastText(result.message);
							}
						}
					}
				});
	}
	
	PlateKeyBorad.KeyBoardListener keyBoardListener = new PlateKeyBorad.KeyBoardListener() {
		@Override
		public void onKeyAction(KeyBoardFun keyBoardFun, String input) {
		    if (keyBoardFun == KeyBoardFun.CONFIRM) {
		    	hideKeyBoard();
		    }else if (keyBoardFun == KeyBoardFun.DEL){
				deleteLastChar();
		    }else if (keyBoardFun == KeyBoardFun.INPUT){
		    	// INPUT replaces the slot's text instead of appending to it, so each slot holds
		    	// one character. The selection then moves to the next slot.
		    	if (selectedPlateView != null) {
					selectedPlateView.setText(input);
					updateSaveButton();
		    	}
		    	selectNextPlateView();
			}
		}
	};
    
    private void deleteLastChar() {
    	// On an empty slot, DEL only moves back and leaves the previous slot's text alone. For
    	// example, with plate3 empty, the first DEL selects plate2 and a second DEL clears it.
    	if (StringUtils.isEmpty(selectedPlateView.getText().toString())) {
    		selectPreviousPlateView();
    	}else {
    		selectedPlateView.setText("");
    	}
		updateSaveButton();
    }
    
    private String getFullPlate() {
    	return new StringBuffer()
    		.append(provinceView.getText().toString())
    		.append(abbrView.getText().toString())
    		.append(plateView1.getText().toString())
    		.append(plateView2.getText().toString())
    		.append(plateView3.getText().toString())
    		.append(plateView4.getText().toString())
    		.append(plateView5.getText().toString())
    		.append(newEnergyPlateView.getText().toString())
    		.toString();
    }
    
    private void updateSaveButton() {
    	String plate = getFullPlate();
    	// Seven characters fill the prefix and the five main slots; the extra slot makes eight.
    	// Because empty slots collapse, any seven filled slots pass this check.
    	boolean valid = plate.length() >= 7;
    	orderStrategy.applyButtonState(
    			null, 
    			saveButton, 
    			valid, 
    			R.drawable.pp_green_btn_selector,
				R.drawable.pp_gray_btn);
    }
    
    private void hideKeyBoard(){
    	// Removes the highlight from every slot, while selectedPlateView keeps its value.
    	selectPlateView(null);
    	LogUtils.debug("keyboard height="+(-keyBoard.getHeight() - ScreenUtils.getStatusBarHeight(this)));
    	RelativeLayout.LayoutParams rl=(LayoutParams) keyBoard.getLayoutParams();			
		int y=ScreenUtils.hasNavigationBar(this) ? ScreenUtils.getScreenHeight(this) : ScreenUtils.getScreenHeight(this)+ScreenUtils.getNavigationBarHeight(this);
		rl.setMargins(0, y, 0, 0);
		keyBoard.requestLayout();
    }
    
    private void selectPlateView(View view){
    	// Every slot is reset first so at most one is highlighted. The prefix slots lose their
    	// background and the others get the gray border.
    	provinceView.setBackground(null);
    	abbrView.setBackground(null);
    	plateView1.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	plateView2.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	plateView3.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	plateView4.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	plateView5.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	// The extra slot shows an add icon only while it is empty.
    	if(StringUtils.isEmpty(newEnergyPlateView.getText().toString())){
    		newEnergyPlateView.setBackgroundResource(R.drawable.ic_plate_add);
    	}else{
    		newEnergyPlateView.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    	}
    	
		if (view != null) {
			selectedPlateView = (TextView) view;
			selectedPlateView.setBackgroundResource(R.drawable.pp_common_t_green_corner_and_border_normal);
			
			// The keyboard type follows the slot: Chinese characters for the province, letters for
			// the second slot, and the full set everywhere else.
			if(selectedPlateView == provinceView) {
				showKeyBoard(KeyBoardType.CHINESE);
			} else if (selectedPlateView == abbrView){
				showKeyBoard(KeyBoardType.LETTER);
			} else {
				showKeyBoard(KeyBoardType.ALL);
			}
		}
    }
    
    /**
     * Select the current input location, if there is next, then select the next input position.
     */
	private void selectNextPlateView() {
		for(int i=0; i<plateViews.size()-1; i++) {
			// Auto-advance stops at plateView5, so the extra slot is reached only by tapping it.
			// The loop bound also gives the last slot no successor.
			if (selectedPlateView == plateViews.get(i)&&selectedPlateView!=plateView5) {
				selectPlateView(plateViews.get(i+1));
				break;
			}
		}
	}
    
	public void onClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.btn_save:
			submitPlate();
			break;
		case R.id.tv_province:
			selectPlateView(view);
			break;
		case R.id.tv_abbr:
			selectPlateView(view);
			break;
		case R.id.tv_plate1:
		case R.id.tv_plate2:
		case R.id.tv_plate3:
		case R.id.tv_plate4:
		case R.id.tv_plate5:
			selectPlateView(view);
			break;
		case R.id.tv_plateNew:
			selectPlateView(view);
			break;
		// Taps on these surrounding areas dismiss the keyboard.
		case R.id.rl_plate:
		case R.id.rl_container:
		case R.id.ll_prompt:
			hideKeyBoard();
			break;
		}
	}

}
