/*
 * Shows the account screen: avatar, name or mobile, wallet balance, and rows that open other
 * screens. refreshUserInfo reads the cached User from the application's data cache and fills the
 * views. When that user is logged in, it also asks the server for the wallet balance, writes it
 * back into the cache and redraws it. onClick routes each tapped row to its screen, some only
 * after login through startIntentForLogin or a login intent with a request code. onActivityResult
 * picks up those request codes and continues to the intended screen. onResume redraws only when
 * the cached user carries the update flag.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.BindPhoneActivity;
import com.elmetia.pp.activities.CollectedParkActivity;
import com.elmetia.pp.activities.FeedbackActivity;
import com.elmetia.pp.activities.MgrAccountActivity;
import com.elmetia.pp.activities.MoreActivity;
import com.elmetia.pp.activities.ParkHistoryActivity;
import com.elmetia.pp.activities.WalletRchgActivity;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.views.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity {
	private TextView balanceView, nameView; 
	private RoundedImageView avatarView;
	private User currentUser;    
	private RelativeLayout walletLayout, bindPhoneLayout;
	RelativeLayout rechargeLayout;
	/**
	 * Holds the Intent that FeedbackActivity returned with result code 1000; its "ext_normal1"
	 * extra is passed into the next feedback launch so that value carries over.
	 */
	private Intent feedbackIntent;      
	private Button loginButton;
	private ImageView iconView;
    
    /**
     * Divides the amount by 100 and formats it to two decimals, so 1234 becomes " (12.34". The
     * color span runs from index 0 to the end of the text, coloring all of it. Callers pass
     * getBalance().intValue(), so any fraction is dropped before the division.
     */
    private void showBalance(double balance) 
    {
        TextView v = balanceView;
        String str = " (" + String.format("%.2f", new Object[] { Double.valueOf(balance / 100D) }) + "";
        SpannableStringBuilder ssb = new SpannableStringBuilder((new StringBuilder()).append("").append(str).toString());
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_line_dark_color)), "".length(), ssb.toString().length(), 33);
        v.setText(ssb);
    }

    private void refreshUserInfo() {
        // The cached user can be null; then only the balance is reset to 0.00 and the other views
        // keep their layout state.
        currentUser=AppApplication.getInstance().dataCacheManager.getUser();
    	if(currentUser!=null){
    		 // A non-blank avatar URL goes through the image loader with the default avatar as
    		 // placeholder. Otherwise the drawable is cleared so the fallback background shows
    		 // through.
    		 if(!StringUtils.isBlank(currentUser.getAvatar())){
    			 ImageLoaderHelper.displayImageWithOptions(currentUser.getAvatar(), avatarView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_default_avatar_02));     
    		 }else{    		     			 
    			 avatarView.setImageDrawable(null);   
    			 avatarView.setBackgroundResource(R.drawable.touxiang);   
    		 }    	
    		 if(currentUser.isLogin()){
    			 loginButton.setVisibility(View.GONE);    				    			 
    			 showBalance(currentUser.getBalance().intValue() );
    			   
    			 // Type 0 accounts never show the bind-phone row and use the mobile as the display
    			 // name. Other types show the bind row only while the mobile is blank, and use the
    			 // nickname as the name.
    			 if(currentUser.getType()==0){
    				 bindPhoneLayout.setVisibility(View.GONE);   
    				 if(  StringUtils.isBlank(currentUser.getMobile())){   				    				 
    				         nameView.setVisibility(View.GONE);	    				     				     
    				 }else{    		    
    				    	 nameView.setVisibility(View.VISIBLE);    				 
        					 nameView.setText(currentUser.getMobile());
    				 } 
    				 showBalance(currentUser.getBalance().intValue());
    			 }else{
    				 if(  StringUtils.isBlank(currentUser.getMobile())){   
    					 bindPhoneLayout.setVisibility(View.VISIBLE);   
    					 showBalance(currentUser.getBalance().intValue());
    				 }else{    				
    					 bindPhoneLayout.setVisibility(View.GONE);    				
    				 }  
    				 if(  StringUtils.isBlank(currentUser.getNickname())){ 	    				        	    				     
    					   nameView.setVisibility(View.GONE);	    				 										    				    	 
    				 }else{ 		    				     				     		    	 
        					 nameView.setVisibility(View.VISIBLE);  
        					 nameView.setText(currentUser.getNickname());
    				 }  
    			 }
    			 // Re-reads the user from the cache instead of using currentUser. On code 1001 the
    			 // "balance" int from the JSON reply replaces the cached balance and is redrawn; a
    			 // parse failure only prints the trace, so the earlier figure stays on screen.
    			 // Other codes toast the message only when handleResultError returns true.
    			 if(AppApplication.getInstance().dataCacheManager.getUser().isLogin()){
    				 NetHelper.create(this).getWalletBalance(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), (short) 1, new NetHelper.OnResultListener() {
    					 @Override
    					 public void onResult(NetResult result) {
    						 dismissLoading();
    						 if (result.code == 1001) {
    							 try {
    								 // The wallet row is made clickable only after a balance reply
    								 // succeeds.
    								 rechargeLayout.setClickable(true);
    								 int balance = new JSONObject(result.result).getInt("balance");
    								 User user = AppApplication.getInstance().dataCacheManager.getUser();
    								 user.setBalance(balance);
    								 AppApplication.getInstance().dataCacheManager.setUser(user);
    								 showBalance(AppApplication.getInstance().dataCacheManager.getUser().getBalance().intValue());
    							 } catch (JSONException e) {
    								 e.printStackTrace();
    							 }
    						 } else if (handleResultError(result, false)) {
    							 showToastText(result.message);
    						 }
    					 }
    				 });
    			 }
    		 }else{
    			
    			// Logged-out state: zero balance, login button shown, name and bind row hidden.
    			showBalance(0);  			
    			bindPhoneLayout.setVisibility(View.GONE);	
    			loginButton.setVisibility(View.VISIBLE);		
    			nameView.setVisibility(View.GONE); 			
    		 }
    	}else{
    		
    		showBalance(0);
    	} 	
    }
    
    /**
     * Shown when the wallet is requested and the cached user has no mobile. Only the confirm
     * button id opens BindPhoneActivity; any other id, including cancel, just falls through.
     */
    private void showBindDialog(){
		ConfirmDialog bindDialog = new ConfirmDialog(
				PersonalActivity.this, R.style.confirm_dialog,
				R.layout.layout_dialog1,
				R.id.tv_msg, "您还未绑定手机号，绑定后才能充值", R.id.tv_prompt, "",
				R.id.btn_no, "取消",
				null,
				R.id.btn_yes, "去绑定",
				new View.OnClickListener(){
					@Override
					public void onClick(View paramAnonymousView){
						switch (paramAnonymousView.getId())
						{
							case R.id.btn_yes:
								Intent bindIntent=new Intent();
								bindIntent.setClass(PersonalActivity.this,BindPhoneActivity.class);
								startActivity(bindIntent);  
								break;
							default:
								break;								
						} 
					}
				},
				true, null);
		bindDialog.show();				
	}
    
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// Results that come back without an Intent are ignored, so a login screen that closes
		// without data stops the pending flow.
		if(data != null){
			switch (requestCode){
			    // 2002 is the request code the wallet row uses when the user is not logged in.
			    // After login, the mobile is checked again to choose between the wallet and the
			    // bind dialog.
			    case 2002:
			    	Intent rchIntent = new Intent();  
			    	if(!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getMobile())){
			    		
		    			rchIntent.setClass(PersonalActivity.this, WalletRchgActivity.class);
	  			        startActivity(rchIntent);  				    		
			    	}else{
			    		
			    		showBindDialog();
			    	}
			    	break;  
				 		 
				case 1002:
					
					if(resultCode == 1000){		
				        feedbackIntent = data; 				    
					}
					break;					 				
				// 2003 and 2004 are the request codes onClick passes to startIntentForLogin; here
				// they open the history and collected-parks screens.
				case 2003:
					Intent history_intent = new Intent(this,ParkHistoryActivity.class); 					
					startActivity(history_intent);
					break;
				case 2004:
					Intent collect_intent = new Intent(this,CollectedParkActivity.class);
					startActivity(collect_intent);  
					break;		
					
				default:
					break;				
			}
		}
	}
	
	
	public void onClick(View paramView){
		Intent localIntent = new Intent();
		switch (paramView.getId()){
		case R.id.tv_my_cars:
			// Both list screens need the network; without it only a toast is shown and nothing is
			// launched.
			if(NetworkUtils.isNetworkAvailable(this)){
				localIntent.setClass(this, ParkHistoryActivity.class);
				startIntentForLogin(localIntent, 2003);
			}else{
				showToast(R.string.tip_no_network);  
			}					
		    break;
 
		case R.id.tv_reminder_park:
			backToMain = false;
			if(NetworkUtils.isNetworkAvailable(this)){
				localIntent.setClass(this, CollectedParkActivity.class);		
			    startIntentForLogin(localIntent, 2004); 
			}else{
				showToast(R.string.tip_no_network);   
			}		      
			break;		
		// Wallet needs login and a bound mobile: with both it opens recharge, logged in without a
		// mobile it shows the bind dialog, and otherwise it logs in first with request code 2002.
		case R.id.rl_my_wallet:
			if(AppApplication.getInstance().dataCacheManager.getUser().isLogin()){
				 
				if(!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getMobile())){
					
					localIntent.setClass(this, WalletRchgActivity.class);
					startActivity(localIntent); 			    		
				}else{
					
					showBindDialog();
				}
			}else{
			   	startActivityForResult(buildLoginIntent(), 2002);
			}    			
			break;
		case R.id.btn_login:
			startActivity(buildLoginIntent());  
			break;
		case R.id.rl_bind_phone:	
	    	localIntent.setClass(this, BindPhoneActivity.class);
			startActivity(localIntent);    
			break;
		case R.id.rl_more:
			startActivity(new Intent(this, MoreActivity.class)); 		
			break;
		case R.id.civ_avatar:
			localIntent.setClass(this, MgrAccountActivity.class);  
			startIntentForLogin(localIntent, 2001);  			
			break;
		case R.id.rl_feedback:
			localIntent.setClass(this, FeedbackActivity.class);
			// Adds the value saved from the last feedback result, if any, to the new launch.
			if(feedbackIntent!=null){  				
				localIntent.putExtra("ext_normal1", feedbackIntent.getStringExtra("ext_normal1")); 
		    }
			startActivityForResult(localIntent, 1002);  			
			break;
		default:
			break;
		}
	}
	  	  
	/**
	 * Every view must be bound before refreshUserInfo runs, because it writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initHeader();			
		titleText.setText("");  
		leftButton.setVisibility(View.VISIBLE); 
		leftButton.setImageResource(R.drawable.fanhui); 
		
		bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
		walletLayout = (RelativeLayout) findViewById(2131493159);
		iconView = (ImageView) findViewById(R.id.icon_goto);
		
		avatarView = (RoundedImageView) findViewById(R.id.civ_avatar);
		loginButton = (Button) findViewById(R.id.btn_login);        
		nameView = (TextView) findViewById(R.id.tv_name);
		balanceView = (TextView)findViewById(R.id.tv_balance);	
		rechargeLayout=(RelativeLayout)findViewById(R.id.rl_my_wallet);  
						
		refreshUserInfo();
	}
	
	 
	@Override
	protected void onResume()
	{
		super.onResume();
		currentUser=AppApplication.getInstance().dataCacheManager.getUser();	
 		// Resets the arrow image on every resume. The update flag is cleared before the refresh,
 		// so later resumes with no new change skip the redraw.
 		iconView.setImageResource(R.drawable.goto_anim);
		if (currentUser.isUpdate())
		{
			currentUser.setUpdate(false);
			refreshUserInfo();
		}
	}
}
