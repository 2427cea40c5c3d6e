/*
 * Builds a vertical grid of tappable price cells: one horizontal row for each map in the list
 * given to setValues, and one cell for each entry in that map. Cell size comes from the screen
 * width in the constructor. The units, text sizes, mode and click listener are read when each cell
 * is created, so they must be set before addRows, which appends every row each time it is called.
 * Each cell carries its MonthCard as its tag, so the shared click listener can tell which card was
 * tapped.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.MonthCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RchgBoxView extends LinearLayout{

	private View.OnClickListener clickListener;
	private Context context;
	private boolean firstMeasure = true;

	private int lineWidth;
	private int margin;
	private int screenWidth;
	private int rowWidth;
	private int cellWidth;
	private int cellHeight;
	private List<Map<Integer,MonthCard>> rows = new ArrayList<Map<Integer,MonthCard>>();
	private String keyUnit;
	private int keySize;
	public String getKeyUnit() {
		return keyUnit;
	}

	public void setKeyUnit(String keyUnit) {
		this.keyUnit = keyUnit;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public String getValueUnit() {
		return valueUnit;
	}

	public void setValueUnit(String valueUnit) {
		this.valueUnit = valueUnit;
	}

	public void setValueSize(int valueSize) {
		this.valueSize = valueSize;
	}

	private String valueUnit;
	private int valueSize;
	
	/**
	 * ALL shows the quantity with keyUnit above the price; VALUE shows only the price.
	 */
	private Mode mode = Mode.ALL;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public enum Mode {
		ALL, VALUE
	}

	public RchgBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.margin = this.getResources().getDimensionPixelSize(R.dimen.margin_15dp);
		lineWidth = this.getResources().getDimensionPixelSize(R.dimen.DIMEN_1PX);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Example with a 1080-px screen, a 45-px margin and a 1-px line width: rows are 945 px
		// wide, and cells are (1080 - 6 - 225) / 3 = 283 px wide and 283 x 17 / 25 = 192 px tall.
		// Three cells plus two 45-px gaps take 939 px of a row.
		rowWidth = screenWidth - margin*3;
		cellWidth = (int) ((screenWidth - lineWidth*6 - margin*5) / 3f);
		cellHeight = (int) (cellWidth*17f/25f);
		
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is held rather than set on this layout, so the box itself takes no clicks;
		// each cell made afterwards gets this listener.
		this.clickListener = l;
	}
	
	public void setValues(List<Map<Integer,MonthCard>> rows){
		this.rows = rows;
	}
	
	private RelativeLayout createCell(final MonthCard value, int columnId){
		
		RelativeLayout cell = new RelativeLayout(this.context);
		cell.setBackgroundResource(R.drawable.pp_gray_round_cell_selector);
		cell.setOnClickListener(clickListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
		// Only cells after the first in a row get a left gap; every cell gets the top gap that
		// spaces the rows.
		if (columnId > 1){
			params.setMargins(margin, margin, 0, 0);
		}else{
			params.setMargins(0, margin, 0, 0);
		}
		cell.setLayoutParams(params);
		
		//加载唯一的child
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Inflated without a parent, so the layout file's root params are replaced by the centred
		// params below.
		View cellView = inflater.inflate(R.layout.act_rchgbox_child, null);
		
		if(mode == Mode.ALL) {
			TextView txtKey = (TextView) cellView.findViewById(R.id.tv_key);
			txtKey.setTextColor(this.getResources().getColor(R.color.color_3c4248));
			// Sizes are read as scaled pixels, as one-argument setTextSize does. A unit that was
			// never set is joined into the text as "null".
			txtKey.setTextSize(keySize);
			txtKey.setText(value.getQuantity() + keyUnit);
		}else{
			cellView.findViewById(R.id.tv_key).setVisibility(GONE);
		}

		TextView txtValue = (TextView) cellView.findViewById(R.id.tv_value);
		txtValue.setTextSize(valueSize);
		txtValue.setText(valueUnit+value.getFormatOriginalPrice());
		txtValue.setTextColor(this.getResources().getColor(R.color.color_ff6600));

		RelativeLayout.LayoutParams cellViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cellViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		cellView.setLayoutParams(cellViewParam);

		cell.addView(cellView);
		return cell;
	}
	
	
	private LinearLayout createRow(Map<Integer,MonthCard> row){
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(new LayoutParams(rowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		int childIndex = 1;
		// Column order is the map's iteration order, not the values of the Integer keys. The
		// running index from 1 only decides the left margin.
		for (Integer key : row.keySet()) {
			RelativeLayout rl = createCell(row.get(key), childIndex++);
			rl.setTag(row.get(key));
			rowLayout.addView(rl);
		}
		return rowLayout;
	}
	
	
	/**
	 * Appends without clearing existing rows, so calling it twice shows the rows twice.
	 */
	public void addRows(){
		for (Map<Integer,MonthCard> row : rows) {
			this.addView(createRow(row));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!firstMeasure)
			return;

		firstMeasure = false;
	}
}
