/*
 * ListView without the over-scroll effect that carries one footer row, inflated from
 * act_list_foot, for loading status. The constructor adds a hidden footer; setFooterMessage swaps
 * in a fresh visible footer with given text and records the empty flag; showLoading and hideFooter
 * toggle whichever footer is current. Its measuring makes the list as tall as all its rows.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.pp.R;

public class MyListShareView extends ListView{
		public MyListShareView(Context paramContext, AttributeSet attrs) {
			super(paramContext, attrs);
			this.initView(paramContext);
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
		}
		private LayoutInflater inflater;
		private View footerView;
		 private ProgressBar footerProgress;
		 private TextView footerText;
		    private boolean empty;
		    
		    private void createFooter()
			  {
			    // Inflated without a parent, then set GONE before being added, so the list starts
			    // with an invisible footer.
			    this.footerView = this.inflater.inflate(R.layout.act_list_foot
			    	      , null);
			    this.footerView.setVisibility(View.VISIBLE);
			    this.footerProgress =  (ProgressBar) this.footerView
			    	      .findViewById(R.id.pull_to_refresh_progress);
			    this.footerText =  (TextView) this.footerView
			    	      .findViewById(R.id.load_more);
			    
			    this.footerView.setVisibility(View.GONE);
			    this.addFooterView(this.footerView);
			   
			  }
			    private void initView(Context paramContext)
				  {
				 
				    this.inflater = LayoutInflater.from(paramContext);
				    this.createFooter();
				   
				  }
			    public void setFooterMessage(String text,boolean empty)
			    {
			    	// The old footer is removed and replaced, so footerView, footerProgress and
			    	// footerText afterward point into the new row, which later showLoading and
			    	// hideFooter act on.
			    	this.removeFooterView(this.footerView);
			    	
			    	 this.footerView = this.inflater.inflate(R.layout.act_list_foot
					    	      , null);
			    	 this.footerView.setVisibility(View.VISIBLE);
					   
					    this.footerProgress = (ProgressBar) this.footerView
					    	      .findViewById(R.id.pull_to_refresh_progress);
					    this.footerText = (TextView) this.footerView
					    	      .findViewById(R.id.load_more);
					    this.footerText.setText(text);
					    this.footerView.setOnClickListener(null);
					    this.addFooterView(this.footerView);
					    
					    this.setIsEmpty(empty);
			    }
				/**
				 * Returns the flag set through setFooterMessage or setIsEmpty, not anything
				 * derived from the adapter.
				 */
				public boolean isEmpty() {
					return empty;
				}
			    
			    public void hideFooter()
			    {
			    	this.footerView.getHeight();
			    	this.footerView.setVisibility(View.GONE);
			    }
			    
			    public void showLoading()
			    {
			    	this.footerView.setVisibility(View.VISIBLE);
			    	this.footerProgress.setVisibility(View.VISIBLE);
			    	this.footerText.setVisibility(View.VISIBLE);
			    	// Spinner, text and footer are all made visible together, and the text is
			    	// reset to the loading label whatever setFooterMessage last wrote.
			    	this.footerText.setText("正在加载");
			    }
				@Override
				protected void onMeasure(int heightMeasureSpec, int widthMeasureSpec) {
					// The width spec passes through unchanged; the height becomes a huge AT_MOST
					// bound so the list takes the height of every row.
					int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
							MeasureSpec.AT_MOST);

					super.onMeasure(heightMeasureSpec, expandSpec);
				}
				public void setIsEmpty(boolean empty) {
					this.empty=empty;
					
				}
}
