/*
 * Shows two rows of text, each with an image, taken from parallel lists, and on a timer slides a
 * copy of them upward to reveal the next pair. start posts cycleRunnable after a 1 s delay, and
 * each run reposts itself every 3 s and calls startScrollAnimation. That method copies the visible
 * pair into animLayout, starts the Scroller and advances currentIndex through updateContent.
 * computeScroll moves animLayout each frame and shows currentLayout again when the scroll ends.
 * After the last item, updateContent resets the index, stops the cycle and notifies the
 * OnScrollFinishListener.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向切换的布局
 */

public class SwitchViewGroup extends RelativeLayout {
    // 滚动动画
    private Scroller scroller;
    // 滚动的距离
    private int scrollDistance;
    // 静止状态
    private boolean isIdle = true;
    // 当前显示的布局
    private LinearLayout currentLayout;
    // 隐藏可移动的布局
    private LinearLayout animLayout;
    // 当前显示的文字
    private TextView firstContentText;
    // 当前显示的图片
    private RoundedImageView firstContentImage;
    // 消失中的图文
    private TextView animFirstText;
    private RoundedImageView animFirstImage;
    // 显示中的图文
    private TextView secondContentText;
    private RoundedImageView secondContentImage;
    // 移动中消失的图文
    private TextView animSecondText;
    private RoundedImageView animSecondImage;

    // 内容
    private List<SpannableStringBuilder> contentList = new ArrayList<>();
    // 内容中的图片链接
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Index of the item in the first row; -1 before the first advance, so the first updateContent
     * call shows items 0 and 1.
     */
    private int currentIndex = -1;

    // 滚动结束回调接口
    private OnScrollFinishListener scrollFinishListener;

    /**
     * Runs on the view's message queue and reposts itself before animating, so the 3 s cadence
     * continues until stopCycle removes it.
     */
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            int num = (int) (time % 60000 / 1000);
            postDelayed(this, 3000);
            startScrollAnimation();
        }
    };

    // Posts the delayed first run of the cycle, so stopCycle can remove it.
    private Handler startHandler = new Handler();

    public SwitchViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        // The slide moves animLayout by exactly one group height, so the old pair scrolls fully
        // out of view.
        scrollDistance = resources.getDimensionPixelSize(R.dimen.vertical_view_group_height);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // 当前显示布局
        currentLayout = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.vertical_view_group_view, null);
        firstContentText = (TextView) currentLayout.findViewById(R.id.first_content_TV);
        firstContentText.setLines(1);
        firstContentText.setEllipsize(TextUtils.TruncateAt.END);
        secondContentText = (TextView) currentLayout.findViewById(R.id.second_content_TV);
        secondContentText.setLines(1);
        secondContentText.setEllipsize(TextUtils.TruncateAt.END);
        firstContentImage = (RoundedImageView) currentLayout.findViewById(R.id.first_content_IV);
        secondContentImage = (RoundedImageView) currentLayout.findViewById(R.id.second_content_IV);
        // 可移动布局
        animLayout = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.vertical_view_group_anim_view, null);
        animFirstText = (TextView) animLayout.findViewById(R.id.anim_first_content_TV);
        animFirstText.setLines(1);
        animFirstText.setEllipsize(TextUtils.TruncateAt.END);
        animSecondText = (TextView) animLayout.findViewById(R.id.anim_second_content_TV);
        animSecondText.setLines(1);
        animSecondText.setEllipsize(TextUtils.TruncateAt.END);
        animFirstImage = (RoundedImageView) animLayout.findViewById(R.id.anim_first_content_IV);
        animSecondImage = (RoundedImageView) animLayout.findViewById(R.id.anim_second_content_IV);
        // 将两个布局显示
        addView(currentLayout);
        addView(animLayout);
        currentLayout.setVisibility(VISIBLE);
        animLayout.setVisibility(INVISIBLE);
    }

    // 更新界面内容
    private void updateContent() {
        if (contentList == null || contentList.size() <= 0) {
            return;
        }
        // Pre-increment advances before the bound check; with 3 items the calls show pairs (0,1),
        // (1,2), (2,0), and the fourth call finds index 3 and ends the cycle.
        if (++currentIndex < contentList.size()) {
            firstContentText.setText(contentList.get(currentIndex % contentList.size()));
            // The URL list is indexed modulo its own size, so it may be shorter than contentList;
            // with 2 URLs and index 3 the image comes from URL 1.
            ImageLoader.getInstance().displayImage(imageUrls.get(currentIndex % imageUrls.size()),
                    firstContentImage,
                    ImageLoaderHelper.getInstance().getOptionsForResource(
                            R.drawable.pp_default_avatar_02));
            secondContentText.setText(contentList.get((currentIndex + 1) % contentList.size()));
            ImageLoader.getInstance().displayImage(
                    imageUrls.get((currentIndex + 1) % imageUrls.size()),
                    secondContentImage,
                    ImageLoaderHelper.getInstance().getOptionsForResource(
                            R.drawable.pp_default_avatar_02));
        } else {
            // Resetting to -1 lets a later start replay the list from the first item.
            currentIndex = -1;
            stopCycle();
            if (scrollFinishListener != null) {
                scrollFinishListener.onScrollFinish();
            }
        }
    }

    /**
     * 开始滚动动画
     */
    public void startScrollAnimation() {
        // Reset to the top before copying, so each slide begins from the same position whatever
        // offset the last one ended at.
        animLayout.scrollTo(0, 0);
        animFirstText.setText(firstContentText.getText());
        animFirstImage.setImageDrawable(firstContentImage.getDrawable());
        animSecondText.setText(secondContentText.getText());
        animSecondImage.setImageDrawable(secondContentImage.getDrawable());
        // animLayout now shows the old pair while the hidden currentLayout receives the next pair
        // from updateContent below.
        currentLayout.setVisibility(INVISIBLE);
        animLayout.setVisibility(VISIBLE);
        // Scrolls 0 px horizontally and scrollDistance px vertically over 1000 ms, shorter than
        // the 3 s repost interval of cycleRunnable.
        scroller.startScroll(animLayout.getScrollX(), animLayout.getScrollY(),
                0, scrollDistance, 1000);
        isIdle = false;
        updateContent();
        // The redraw makes the framework call computeScroll, which drives the animation frame by
        // frame.
        invalidate();
    }

    /**
     * 处理滚动时的位置
     */
    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves animLayout to the interpolated offset and
        // requests another frame.
        if (scroller.computeScrollOffset()) {
            animLayout.scrollTo(0, scroller.getCurrY());
            invalidate();
        } else if (scroller.isFinished() && !isIdle) {
            isIdle = true;
            currentLayout.setVisibility(VISIBLE);
            animLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 初始化数据
     *
     * @param contentList 文字集合
     * @param urlList     图片链接集合
     */
    public void setContentLists(List<SpannableStringBuilder> contentList, List<String> urlList) {
        // Empty input leaves the previous lists in place; if either list is empty both are
        // rejected, so text and images always come from the same call.
        if (CollectionUtils.isEmpty(contentList) || CollectionUtils.isEmpty(urlList)) {
            return;
        }
        // The elements are copied into the view's own lists, so later changes to the caller's
        // lists do not affect the running cycle.
        this.contentList.clear();
        this.contentList.addAll(contentList);
        imageUrls.clear();
        imageUrls.addAll(urlList);
    }

    /**
     * 开始滚动
     */
    public void start() {
        // Clearing pending posts first means calling start twice does not run two cycles at once.
        stopCycle();
        if (CollectionUtils.isEmpty(contentList)) {
            return;
        }
        // The first scroll comes 1 s after start. startHandler uses the Looper of the thread that
        // built the view, normally the main thread.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(cycleRunnable);
            }
        }, 1000);
    }

    // 停止
    public void stopCycle() {
        // Removes both the delayed starter and any queued cycleRunnable; a slide already in
        // progress still finishes.
        startHandler.removeCallbacksAndMessages(null);
        removeCallbacks(cycleRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting when the view leaves the window, so runnables no longer animate a detached
        // view.
        stopCycle();
        super.onDetachedFromWindow();
    }

    // 设置滚动结束回调函数
    public void setOnScrollFinishListener(OnScrollFinishListener listener) {
        scrollFinishListener = listener;
    }

    public interface OnScrollFinishListener {
        void onScrollFinish();
    }
}
