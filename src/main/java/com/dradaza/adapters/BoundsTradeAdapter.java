/*
 * Shows a list of points transactions, optionally led by a header row that draws the user's
 * accumulated points on a round progress bar. setModels replaces the list and can put a blank
 * placeholder entry at index 0 to stand for the header. appendModels adds later pages to both the
 * stored page model and the displayed list. getView picks the header or item layout from
 * getItemViewType and reuses each layout's view holder through the view tag. The header's progress
 * bar is filled in small steps by a background thread.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.BoundsTrade;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.views.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;

public class BoundsTradeAdapter extends BaseAdapter{
	/**
	 * The list the ListView actually reads; when a header is shown it holds one more entry than
	 * the rows of pageData.
	 */
	private List<BoundsTrade> trades = new ArrayList<BoundsTrade>();
	/**
	 * Latest page model, assigned only by setModels; appendModels dereferences it, so setModels
	 * must run before any append.
	 */
	CommonModels<BoundsTrade> pageData;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Animation counter shared by every header bind; it is a field, so it keeps its value between
	 * calls to animateProgress.
	 */
	private int progress;
	private boolean showHeader;
	private int viewType;
	public BoundsTradeAdapter(Context context ){
        // trades is still the freshly created empty list here, so this check adds nothing and the
        // list is filled only by setModels or appendModels.
        if(!CollectionUtils.isEmpty(this.trades)){
            this.trades.addAll(trades);
        }
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

    /******
	 * Append items to current list.
     */
	public void appendModels(CommonModels<BoundsTrade> models){
		if(!CollectionUtils.isEmpty(models.getRows())){
			// Appended rows go into pageData and trades alike, and the total is taken from the
			// newest page.
			pageData.getRows().addAll(models.getRows());
			pageData.setTotal(models.getTotal());

			this.trades.addAll(models.getRows());
		}
		// Notifies even when the page was empty, so the list is redrawn either way.
		notifyDataSetChanged();
	}

	public void clear(){
		trades.clear();
		notifyDataSetChanged();
	}
	
	public boolean isTradeListEmpty(){
		if(CollectionUtils.isEmpty(trades)){
			return true;
		}
		return false;
	}
	
	public void setModels(CommonModels<BoundsTrade> models){
		// Clearing first drops the old placeholder too; a header entry is added again only if rows
		// are present.
		trades.clear();
		pageData=models;
		if(!CollectionUtils.isEmpty(models.getRows())){
            // showHeader must already be set when this runs, and an empty page gets no
            // placeholder.
            if(showHeader){
                BoundsTrade headerTrade = new BoundsTrade();
                // The placeholder carries no data; getView reads only its position, not its
                // fields.
                trades.add(headerTrade);
            }
			this.trades.addAll(models.getRows());
		}
		notifyDataSetChanged();
	}

    public void setShowHeader(boolean showHeader){
        // Only stored here; the list changes at the next setModels call.
        this.showHeader = showHeader;
    }

	@Override
	public int getCount() {
		if (trades == null)
			return 0;
		return trades.size();
	}

	@Override
	public Object getItem(int arg0) {
		if (trades == null)
			return null;
		return trades.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

    @Override
    public int getViewTypeCount() {
        // Two recycled layouts are used when the header is enabled: type 0 for the header and type
        // 1 for items.
        return showHeader ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is treated as the header, which matches where setModels puts the
        // placeholder.
        if(showHeader && position == 0){
            return 0;
        }
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        viewType = getItemViewType(position);
		// For the header row this is the blank placeholder and goes unused.
		BoundsTrade trade = trades.get(position);
        if(viewType == 0){
            HeaderHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_bounds_recorder_item_header, null);
                headerHolder = new HeaderHolder();

                headerHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBounds);

                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }

            // The header value comes from the cached user, not from any transaction in the list.
            int bounds = AppApplication.getInstance().dataCacheManager.getUser().getUniformBounds().getTotal_value();
            headerHolder.progressBar.setProgressBlock(bounds);
            headerHolder.progressBar.setProgressBlockUnit("累计积分");
            // A total of zero or less fills the ring at once with no animation.
            if(bounds <= 0){
                headerHolder.progressBar.setProgress(100);
            }else{
                animateProgress(headerHolder.progressBar);
            }
        }else{
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_bounds_recorder_item, null);
                holder = new ItemHolder();

                holder.descText=(TextView) convertView.findViewById(R.id.tv_desc);
                holder.dateText=(TextView) convertView.findViewById(R.id.tv_date);
                holder.valueText=(TextView) convertView.findViewById(R.id.tv_value);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.descText.setText(trade.getName());
            holder.dateText.setText(trade.getFormatTradeTime());
            holder.valueText.setText(String.valueOf(trade.getFormatValue()));

            // Zero is not positive, so a zero-value entry gets the orange color, as negatives do.
            if(trade.getValue()>0){
                holder.valueText.setTextColor(context.getResources().getColor(R.color.green_02BA7C));
            }else{
                holder.valueText.setTextColor(context.getResources().getColor(R.color.color_ff6600));
            }
        }

		return convertView;
	}

	public final class ItemHolder {
		public TextView descText;
		public TextView dateText;
		public TextView valueText;
	}

    public final class HeaderHolder{
        public RoundProgressBar progressBar;
    }

    /**
     * Adds 3 every 20 ms while progress is at most 100: starting from 0 that is 34 steps, ending
     * at 102 after about 680 ms. The lock on the adapter makes a second thread wait until the
     * first finishes. Because progress is never reset, any later run finds it above 100 and exits
     * at once.
     */
    private void animateProgress(final RoundProgressBar progressBar){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (BoundsTradeAdapter.this) {
                    while (progress <= 100){
                        progress=progress+3;
                        progressBar.setProgress(progress);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
