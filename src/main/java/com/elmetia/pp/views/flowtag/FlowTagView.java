/*
 * Places child views left to right and wraps onto a new row when the next child would cross the
 * right padding, like words in a paragraph. Children come from a BaseAdapter: setAdapter builds
 * one view per item and registers an observer that rebuilds them on data changes, and each view
 * reports its position to the click listener. onMeasure and onLayout run the same wrapping walk,
 * first to size this view and then to place children at the sizes measured. Spacing comes from
 * FlowTagConfig.
 */
package com.elmetia.pp.views.flowtag;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class FlowTagView extends ViewGroup {

    //横向间距
    private int horizontalSpacing;
    //纵向间距
    private int verticalSpacing;

    private BaseAdapter adapter;

    private DataObserver dataObserver;

    private OnItemClickListener itemClickListener;


    public FlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    /**
     * An adapter with no items returns before removeAllViews, so existing children stay; otherwise
     * all children are discarded and rebuilt in adapter order.
     */
    private void populateViews() {

        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Null convertView and parent mean the adapter creates each view afresh with no
            // recycling; position is copied into a final local so each listener keeps its own
            // index.
            View view = adapter.getView(i, null, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            addView(view);
        }
    }


    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Both constructors route here, so spacing is fixed when the view is inflated.
        FlowTagConfig config = new FlowTagConfig(context, attrs);
        verticalSpacing = config.getVerticalSpacing();
        horizontalSpacing = config.getHorizontalSpacing();
    }

    /**
     * XML children get plain ViewGroup params, which carry only layout_width and layout_height.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Repeats the wrapping walk of onMeasure using the sizes measured there. Example: width 300,
     * padding 10 on each side, children 100 wide, spacing 10: the first goes at left 10, the
     * second at 120, and the third would need 230+100+10=340 > 300, so it starts the next row at
     * left 10.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getPaddingRight();

        int width = r - l;

        int childLeft = parentLeft;
        int childTop = parentTop;

        int lineHeight = 0;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue ;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            //检测一行是否不够
            if (childLeft + childWidth + parentRight > width) {
                childLeft = parentLeft;
                // The next row starts below the tallest child of the finished row plus the
                // vertical spacing.
                childTop += lineHeight + verticalSpacing;//换到下一行
                lineHeight = childHeight;//更新行高
            }
            lineHeight = Math.max(childHeight, lineHeight);
            //layout
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // Spacing is added after every child, so a trailing gap only affects the wrap test of
            // the following child.
            childLeft += childWidth + horizontalSpacing;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize with a desired size of 0 yields the spec size only under EXACTLY and 0 under
        // AT_MOST or UNSPECIFIED.
        int width = resolveSize(0, widthMeasureSpec);

        int desiredHeight = 0;

        //分别是左上角的坐标
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int parentLeft = childLeft;
        int parentTop = childTop;
        int parentRight = getPaddingRight();
        int parentBottom = getPaddingBottom();

        //max child height of current line
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue ;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            // Each child is measured against the parent specs less padding, honouring its own
            // layout width and height.
            child.measure(getChildMeasureSpec(widthMeasureSpec, parentLeft + parentRight, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, parentTop + parentBottom, lp.height));

            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();

            //检测一行是否不够
            if (childLeft + childWidth + parentRight > width) {
                childLeft = parentLeft;
                childTop += lineHeight + verticalSpacing;//换到下一行
                lineHeight = childHeight;//更新行高
            }
            lineHeight = Math.max(childHeight, lineHeight);
            childLeft += childWidth + horizontalSpacing;

        }
        // Height is the top of the last row plus that row's height plus bottom padding, then
        // fitted to the height spec. Example: top padding 10, two rows 40 high, spacing 5:
        // childTop is 55, so 55+40+10 gives 105.
        desiredHeight += childTop + lineHeight + parentBottom;
        desiredHeight = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, desiredHeight);
    }

    /**
     * Only the first adapter is taken; later calls are ignored, so the observer stays registered
     * on that one adapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter == null) {
            this.adapter = adapter;
            if (dataObserver == null) {
                dataObserver = new DataObserver();
                this.adapter.registerDataSetObserver(dataObserver);
            }
            populateViews();
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Rebuilds every child on each data change; invalidation only runs the base behaviour.
     */
    class DataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            populateViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }



    public FlowTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, defStyle);
    }
}
