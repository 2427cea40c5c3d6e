/*
 * Extends ListView with a pull-down header that calls a refresh callback and a footer that calls a
 * load-more callback. Touch events move refreshState through TAP_TO_REFRESH, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, and updateHeaderState redraws the header after each change.
 * The list's own scroll callbacks track the visible range and move loadMoreState through MORE,
 * LOADING and DONE, and updateFooterState redraws the footer. The two flows hold each other back:
 * a pull is ignored while loading more, and loading waits while a refresh runs if pull refresh is
 * enabled. No touch or scroll event leaves REFRESHING or LOADING, so callers end each cycle with
 * onRefreshComplete or resetLoadMoreState.
 */
package com.elmetia.pp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.pp.R;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

/**
 * 支持下拉刷新和加载更多的ListView
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public enum OperateMode{
        REFRESH,
        LOAD_MORE
    }

    /**
     * Header states, kept in refreshState; TAP_TO_REFRESH is the idle state with the header
     * hidden.
     */
    private static final int TAP_TO_REFRESH = 3;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int OPERATING = 4;
    /**
     * Footer states, kept in loadMoreState; MORE shares the value 3 with TAP_TO_REFRESH, but the
     * two sets never meet because they live in separate fields.
     */
    private static final int MORE = 3;
    private static final int LOADING = 1;
    private static final int DONE = 2;
    /** 用于下拉刷新中的箭头翻转动画 */
    private RotateAnimation releaseAnimation;
    /**
     * Read when the footer is built and on every reset: true gives MORE (load when the end is
     * reached), false gives DONE (wait for a tap).
     */
    private boolean autoLoadMore = true;
    /**
     * 滑动位置监听器
     */
    ScrollListener scrollListener;
    /**
     * 在点击刷新后是否自动滚动到第一项
     */
    private boolean moveToFirstItemAfterRefresh = false;
    /** 是否在滑动时获取底部坐标 */
    private boolean scrollHeightEnabled = false;
    /** Footer View */
    private View footView;
    private TextView footLoadText;
    private ProgressBar footProgress;
    // For Header
    private LinearLayout headView;
    private ImageView headArrow;
    private TextView headTipsText;
    private ProgressBar headProgress;

    /**
     * Divisor from finger travel to header movement: a 180px drag moves the header 60px.
     */
    private final static int RATIO = 3;
    /** 底部的高度度 */
    private int paddingBottomValue = 45;
    private RotateAnimation pullAnimation;
    private int headWidth;
    /**
     * The header is hidden by a top padding of minus headHeight, and a pull must reach RATIO times
     * headHeight to arm a refresh.
     */
    private int headHeight;
    /** listView的第一个item的位置 */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /** listView的item总数 */
    private int totalItems;
    private LayoutInflater inflater;

    /**
     * True when the adapter holds more rows than fit on screen, so the list can scroll.
     */
    private boolean hasMoreBelow;
    /** 开始滑动的坐标 */
    private int pullStartY;
    /**
     * True from the touch where a pull starts until the finger lifts or the gesture is cancelled;
     * pullStartY holds that touch's Y.
     */
    private boolean isPulling;
    private boolean loadMoreEnabled = false;
    /** Loading More设置（底部View有三种状态：载入更多、加载中、加载完毕） */
    private int loadMoreState;
    /** 是否支持下拉刷新 */
    private boolean refreshEnabled = false;
    /** Refresh Listener(下拉刷新接口) */
    private RefreshListener refreshListener;
    private LoadListener loadListener;
    /** 下拉刷新的状态 */
    private int refreshState;
    /**
     * Set on entering RELEASE_TO_REFRESH so that the next PULL_TO_REFRESH plays the arrow back.
     */
    private boolean isFlipped;
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * listView滑动的处理类
     */
    public interface ScrollListener {
        void onScrollPosition(int position, boolean hasMore);
    }

    /**
     * 刷新监听器 子类需要实现该接口声明的方法
     */
    public interface RefreshListener {
        /** 刷新事件回调 */
        void onRefresh();
    }

    /**
     * 加载更多数据监听器
     */
    public interface LoadListener {
        /** 加载更多事件回调 */
        void onLoadMore();
    }

    /**
     * 初始化底部"加载更多"视图的方法
     */
    private void initFooter() {
        footView = inflater.inflate(R.layout.act_list_foot, null);
        footView.setVisibility(View.VISIBLE);
        // The padding applies only if the scroll-height option is already on; during construction
        // it is still off.
        applyFooterPadding();
        footProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
        footLoadText = (TextView) footView.findViewById(R.id.load_more);
        // A tap starts a load unless one is running, or, when pull refresh is enabled, while a
        // refresh is running.
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreEnabled) {
                    if (refreshEnabled) {
                        if (loadMoreState != LOADING && refreshState != REFRESHING) {
                            loadMoreState = LOADING;
                            notifyLoadMore();
                        }
                    } else {
                        if (loadMoreState != LOADING) {
                            loadMoreState = LOADING;
                            notifyLoadMore();
                        }
                    }
                }
            }
        });
        addFooterView(footView);
        // During construction autoLoadMore is still true, so the first footer starts in MORE.
        if (autoLoadMore) {
            loadMoreState = MORE;
        } else {
            loadMoreState = DONE;
        }
    }

    /**
     * 初始化头部提示刷新视图的方法
     */
    private void initHeader() {
        headView = (LinearLayout) inflater.inflate(R.layout.act_list_head, null);
        headArrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        headArrow.setMinimumWidth(70);
        headArrow.setMinimumHeight(50);
        headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        headTipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);

        // Measured before layout so its height is known up front; a 60px tall header gets top
        // padding -60 and sits fully above the list.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();
        headView.setPadding(0, -headHeight, 0, 0);
        headView.invalidate();
        Log.v("size", "width:" + headWidth + " height:" + headHeight);
        addHeaderView(headView, null, true);
        refreshState = TAP_TO_REFRESH;
    }

    /**
     * 更新底部状态（展开：DONE，载入更多：MORE，加载中：LOADING） updateFooterState
     */
    private void updateFooterState() {
        // Does nothing while load more is off, so the footer keeps its current text.
        if (loadMoreEnabled) {
            switch (loadMoreState) {
                case DONE:
                    footLoadText.setText(R.string.pp_refresh_end_click_load_more);// 展开状态
                    footLoadText.setVisibility(View.VISIBLE);
                    footProgress.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    break;
                case MORE:
                    footLoadText.setText(R.string.pp_refresh_end_load_more);
                    footLoadText.setVisibility(View.VISIBLE);
                    footProgress.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    if (!footLoadText.getText().equals(R.string.pp_refresh_doing_end_refresh)) {
                        footLoadText.setText(R.string.pp_refresh_doing_end_refresh);// 正在加载
                        footLoadText.setVisibility(View.VISIBLE);
                        footProgress.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * 更新头部状态
     */
    private void updateHeaderState() {
        switch (refreshState) {
            // 提示"释放刷新"
            case RELEASE_TO_REFRESH:
                // The release animation turns the arrow from 0 to -180 degrees, and fillAfter
                // keeps it turned until clearAnimation.
                headArrow.setVisibility(View.VISIBLE);
                headProgress.setVisibility(View.GONE);
                headTipsText.setVisibility(View.VISIBLE);
                headArrow.clearAnimation();
                // 箭头翻转
                headArrow.startAnimation(releaseAnimation);
                headTipsText.setText(R.string.pp_refresh_release_refresh);
                break;
            // 下拉刷新
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTipsText.setVisibility(View.VISIBLE);
                headArrow.clearAnimation();
                headArrow.setVisibility(View.VISIBLE);
                // The reverse turn plays only after a visit to RELEASE_TO_REFRESH; a plain pull
                // shows the arrow unturned.
                if (isFlipped) {
                    isFlipped = false;
                    headArrow.clearAnimation();
                    headArrow.startAnimation(pullAnimation);
                    headTipsText.setText(R.string.pp_refresh_pull_to_refresh);
                } else {
                    headTipsText.setText(R.string.pp_refresh_pull_to_refresh);
                }
                break;
            // 提示"刷新"
            case REFRESHING:
                // Padding 0 keeps the whole header visible while refreshing, until
                // onRefreshComplete.
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                headArrow.clearAnimation();
                headArrow.setVisibility(View.GONE);
                headTipsText.setText(R.string.pp_refresh_doing_head_refresh);
                break;
            case TAP_TO_REFRESH:
                // Hides the header again and restores the arrow image.
                headView.setPadding(0, -1 * headHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                headArrow.clearAnimation();
                headArrow.setImageResource(R.drawable.default_ptr_rotate);
                headTipsText.setText(R.string.pp_refresh_pull_to_refresh);
                break;
        }
    }

    /**
     * 初始化方法
     */
    @TargetApi(9)
    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);
        // Header and footer are the two extra rows that onScroll subtracts from the counts.
        initHeader();
        this.initFooter();
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // The list listens to its own scroll events to track the visible range and trigger
        // loading.
        setOnScrollListener(this);
        // A duration of 0 falls back to the 250 ms default.
        this.initAnimations(0);
    }

    /**
     * 设置动画效果
     *
     * @param animDuration 时间
     */
    private void initAnimations(int animDuration) {
        if (animDuration <= 0)
            animDuration = 250;
        LinearInterpolator lir = new LinearInterpolator();
        releaseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setInterpolator(lir);
        releaseAnimation.setDuration(animDuration);
        releaseAnimation.setFillAfter(true);
        pullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullAnimation.setInterpolator(lir);
        pullAnimation.setDuration(animDuration);
        pullAnimation.setFillAfter(true);
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width comes from the params with no parent size; height is exact only for a positive
        // fixed height, otherwise unbounded so the view reports its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /** 通知加载更多 */
    private void notifyLoadMore() {
        // The footer shows the loading text only when a listener exists; the callers have already
        // set loadMoreState to LOADING.
        if (loadListener != null) {
            footLoadText.setText(R.string.pp_refresh_doing_end_refresh);
            footLoadText.setVisibility(View.VISIBLE);
            footProgress.setVisibility(View.VISIBLE);
            loadListener.onLoadMore();
        }
    }

    /** 通知下拉刷新 */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** 需要获取底部坐标时，设置底部视图的内边距 */
    private void applyFooterPadding() {
        if (scrollHeightEnabled) {
            // 15dp on three sides and paddingBottomValue dp at the bottom (45 by default), each
            // converted to pixels.
            footView.setPadding(ScreenUtils.dpToPx(getContext(),15),
                    ScreenUtils.dpToPx(getContext(),15), ScreenUtils.dpToPx(getContext(),15),
                    ScreenUtils.dpToPx(getContext(),getPaddingBotomValue()));
        }
    }

    /** 底部的高度值 */
    public int getPaddingBotomValue() {
        return paddingBottomValue;
    }

    /**
     * 设置没有更多时候的底部提示内容
     *
     * @param text
     */
    public void setNoMoreFooter(String text) {
        // This adds another footer view and repoints footView at it, so later removal and bottom
        // measurement use the new view. The previous footer is removed first.
        if (footView != null) {
            removeFooterView(footView);
        }
        footView = inflater.inflate(R.layout.act_list_foot, null);
        footView.setVisibility(View.VISIBLE);
        applyFooterPadding();
        footProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
        footLoadText = (TextView) footView.findViewById(R.id.load_more);
        footLoadText.setText(text);
        // The new footer takes no taps, and load more is turned off, so the scroll and touch
        // handlers no longer change it.
        footView.setOnClickListener(null);
        addFooterView(footView);
        loadMoreEnabled = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // -2是因为ListView被设置了add了headview 和foolview
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
        this.totalItems = totalItemCount - 2;
        // 如果totalItemCount>visibleItemCount说明可以往下滑
        if (totalItemCount > visibleItemCount) {
            hasMoreBelow = true;
        } else {
            hasMoreBelow = false;
        }
        if (scrollHeightEnabled) {
            // When all content fits on one screen, position 0 is reported.
            if (totalItems > 0 && !hasMoreBelow) {
                if (scrollListener != null) {
                    scrollListener.onScrollPosition(0, hasMoreBelow);
                }
            }
            // At the end, the reported value is how far the footer's bottom lies below the list's
            // bottom edge; negative values are not reported.
            if (lastVisibleItem == totalItems) {
                System.out.println("===============到最后一个item了");
                if (footView != null) {
                    int bottom = footView.getBottom() - getHeight();
                    System.out.println("===============botom=" + bottom);
                    if (scrollListener != null && bottom >= 0) {
                        scrollListener.onScrollPosition(bottom, hasMoreBelow);
                    }
                }
            } else {
                // Any other position reports the fixed value 1000.
                if (scrollListener != null) {
                    scrollListener.onScrollPosition(1000, hasMoreBelow);
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the footer on screen and no load is running.
        if (loadMoreEnabled) {
            // 滚到了最后一个Item并且停止滑动
            if (lastVisibleItem == totalItems) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if ((loadMoreState != LOADING)) {
                        // Automatic mode starts a load unless pull refresh is enabled and a
                        // refresh is running; manual mode only switches the footer to DONE and
                        // waits for a tap.
                        if (autoLoadMore) {
                            if (refreshEnabled) {
                                if (refreshState != REFRESHING) {
                                    loadMoreState = LOADING;
                                    notifyLoadMore();
                                    updateFooterState();
                                }
                            } else {
                                loadMoreState = LOADING;
                                notifyLoadMore();
                                updateFooterState();
                            }
                        } else {
                            loadMoreState = DONE;
                            updateFooterState();
                        }
                    }
                }
            }
        } else {
            if (footView != null && footView.getVisibility() == View.VISIBLE) {
                System.out.println("this.removeFooterView(endRootView);...");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path still passes the event to ListView at the end, so normal scrolling keeps
        // working during a pull.
        if (refreshEnabled) {
            // 刷新抑制在加载更多时的动作
            if (loadMoreEnabled && (loadMoreState == LOADING))
                return super.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is armed only when the header row is the first visible item.
                    if (firstVisibleItem == 0 && !isPulling) {
                        isPulling = true;
                        pullStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currPullY = (int) event.getY();
                    // If the list reaches the top in the middle of a gesture, the pull starts from
                    // the current Y, so the distance begins at 0.
                    if (!isPulling && firstVisibleItem == 0) {
                        isPulling = true;
                        pullStartY = currPullY;
                    }
                    // The blocks below run in order within one event, so a state set by one block
                    // is seen by the next.
                    if (refreshState != REFRESHING && isPulling && refreshState != OPERATING) {
                        // 释放刷新状态
                        if (refreshState == RELEASE_TO_REFRESH) {
                            // setSelection(0) keeps the list pinned at the top while the header is
                            // pulled.
                            setSelection(0);
                            if (((currPullY - pullStartY) / RATIO < headHeight)
                                    && (currPullY - pullStartY) > 0) {
                                refreshState = PULL_TO_REFRESH;
                                updateHeaderState();
                            } else if (currPullY - pullStartY <= 0) {
                                refreshState = TAP_TO_REFRESH;
                                updateHeaderState();
                            }
                        }
                        // 下拉刷新状态
                        if (refreshState == PULL_TO_REFRESH) {
                            setSelection(0);
                            // With headHeight 60, a drag of 180px or more reaches
                            // RELEASE_TO_REFRESH; dragging back to or above the start returns to
                            // idle.
                            if (((currPullY - pullStartY) / RATIO) >= headHeight) {
                                refreshState = RELEASE_TO_REFRESH;
                                isFlipped = true;
                                updateHeaderState();
                            } else if (currPullY - pullStartY <= 0) {
                                refreshState = TAP_TO_REFRESH;
                                updateHeaderState();
                            }
                        }
                        // 一下拉就变成下拉刷新状态
                        if (refreshState == TAP_TO_REFRESH && (currPullY - pullStartY) > 0) {
                            refreshState = PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                        if (refreshState == PULL_TO_REFRESH) {
                            // The header follows the drag: with headHeight 60, a 90px drag gives
                            // padding -60 + 30 = -30, so half the header shows.
                            headView.setPadding(0, -1 * headHeight + (currPullY - pullStartY) / RATIO, 0, 0);
                        }
                        if (refreshState == RELEASE_TO_REFRESH) {
                            // The same formula applies past the threshold, so the padding turns
                            // positive and the header moves further down.
                            headView.setPadding(0, (currPullY - pullStartY) / RATIO - headHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 开始更新UI
                    if (refreshState != REFRESHING && refreshState != OPERATING) {
                        if (refreshState == PULL_TO_REFRESH) {
                            refreshState = TAP_TO_REFRESH;
                            updateHeaderState();
                        }
                        if (refreshState == RELEASE_TO_REFRESH) {
                            refreshState = REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    // Clearing these ends the pull so that the next ACTION_DOWN can arm a new one.
                    isPulling = false;
                    isFlipped = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled pull collapses the header without starting a refresh.
                    if (refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH) {
                        refreshState = TAP_TO_REFRESH;
                        updateHeaderState();
                    }
                    isPulling = false;
                    isFlipped = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /** 重置底部展开的提示状态 */
    public void resetLoadMoreState() {
        // Call this after a load finishes; until then onScrollStateChanged and the footer tap
        // ignore the end of the list.
        if (autoLoadMore) {
            loadMoreState = MORE;
        } else {
            loadMoreState = DONE;
        }
        updateFooterState();
    }

    /**
     * Ends a refresh by hiding the header and, if set, scrolling to the first row; pulls stay
     * ignored until this is called.
     */
    public void onRefreshComplete() {
        if (moveToFirstItemAfterRefresh) {
            setSelection(0);
        }
        refreshState = TAP_TO_REFRESH;
        updateHeaderState();
    }

    /**
     * 设置是否开启底部加载更多
     *
     * @param loadMoreEnabled  是否开启
     * @param setVisiable 是否移除底部视图
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled, boolean setVisiable) {
        this.loadMoreEnabled = loadMoreEnabled;
        // A footer is built only if none is attached; the second flag removes the current footer
        // whatever the first is, and the result is logged.
        if (loadMoreEnabled && this.getFooterViewsCount() == 0) {
            initFooter();
        }
        if (setVisiable) {
            LogUtils.log("Remove foot："+this.removeFooterView(footView));
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Takes effect at the next reset or end-of-list stop; the current footer state is left as it
     * is.
     */
    public void setAutoLoadMore(boolean autoMore) {
        this.autoLoadMore = autoMore;
    }

    public void setCanRefresh(boolean canRefresh) {
        refreshEnabled = canRefresh;
    }

    /** 设置是否获取滑动到底部的坐标 */
    public void setGetScrollHeight(boolean setGetScroll) {
        // Footer padding is applied only when a footer is created, so a footer built earlier keeps
        // its old padding.
        scrollHeightEnabled = setGetScroll;
    }

    public void setMoveToFirstItemAfterRefresh(boolean move) {
        moveToFirstItemAfterRefresh = move;
    }

    /**
     * 设置底部加载更多回调
     *
     * @param loadListener 回调实现接口
     */
    public void setOnLoadListener(LoadListener loadListener) {
        // A null listener is ignored and does not turn load more off.
        if (loadListener != null) {
            this.loadListener = loadListener;
            loadMoreEnabled = true;
        }
    }

    /**
     * 设置顶部下拉刷新回调
     *
     * @param refreshListener 回调接口
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        // A null listener is ignored and does not turn pull refresh off.
        if (refreshListener != null) {
            this.refreshListener = refreshListener;
            refreshEnabled = true;
        }
    }

    /**
     * The value is in dp and is read only when a footer is created.
     */
    public void setPaddingBotomValue(int undergroundPadding) {
        this.paddingBottomValue = undergroundPadding;
    }

    /** 设置滑动的监听 */
    public void setSrollListener(ScrollListener scrollListener2) {
        // Setting a listener also turns on the position reports in onScroll.
        scrollListener = scrollListener2;
        scrollHeightEnabled = true;
    }

}
