/*
 * Shows a points-level leaderboard: a header card with the current user's own standing above a
 * list of ranked rows. onCreate inflates the layout, wires the list through initView and starts
 * one network request in loadRanking. The reply comes back to onRankingResult, which on success
 * fills the header through bindMyRanking, installs an entry animation, then hands the rows to the
 * adapter. Pull-to-refresh and load-more are switched off in initView, so the list is filled only
 * by this single request.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.MineRankingAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Ranking;
import com.elmetia.pp.views.CustomListView;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import lib.display.util.ScreenUtils;
import common.collection.util.CollectionUtils;

/**
 * 积分等级-排行榜
 */
public class BoundsRankingListActivity extends BaseActivity {
    /*
     * fields
     */
    private CustomListView listView;
    private MineRankingAdapter rankingAdapter;

    private ImageView avatarView, rankingNoView;
    private TextView nameView, levelNameView, balanceView, rankingView, rankingLabelView;

    private LayoutAnimationController layoutAnimation;

    /*
     * initialize
     */
    private void initView() {
        initHeader();
        titleText.setText("积分等级排行榜");

        listView = (CustomListView) findViewById(R.id.listview);
        // Bottom padding of 48px keeps the last row clear of whatever sits over the list's bottom
        // edge.
        listView.setPaddingBotomValue(getResources().getDimensionPixelSize(R.dimen.DIMEN_48PX));
        listView.setGetScrollHeight(true); // 获取滑动高度
        // Load-more is disabled because the ranking arrives as one complete response with no
        // paging.
        listView.setLoadMoreEnabled(false, false);
        listView.setNoMoreFooter("");

        rankingAdapter = new MineRankingAdapter(this, R.layout.act_bounds_ranking_list_item);
        listView.setAdapter(rankingAdapter);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        rankingNoView = (ImageView) findViewById(R.id.iv_rankingNo);

    }

    /*
     * callbacks
     */
    private void onRankingResult(BeanResult result) {
        // Loading, refresh and load-more states are reset before the switch so the list leaves its
        // busy state on success and failure alike.
        dismissLoading();
        listView.onRefreshComplete();
        listView.resetLoadMoreState();

        switch (result.code) {
            case 1001:
                Ranking bean = (Ranking) result.bean;
                // The header is bound before the rows so it can compare the user's rank with the
                // last row of the same response.
                bindMyRanking(bean);
                // The layout animation is installed before the rows are replaced, so it is in
                // place when the list lays out the new rows.
                playListAnimation();
                rankingAdapter.replaceItems(bean.getRows());
                break;
            default:
                if (handleResultError(result, false))
                    showToastText(result.message);
                break;
        }
    }

    /*
     * private methods
     */
    private void loadRanking() {
        showLoading(R.string.wait);
        NetHelper.create(this).getRewardRankings(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onRankingResult(result);
            }
        });
    }

    /**
     * 播放列表动画
     */
    private void playListAnimation(){
        AnimationSet set = new AnimationSet(true);

        // Each row slides in horizontally from one full screen width to its resting x position
        // while fading from transparent to opaque.
        set.addAnimation(new TranslateAnimation(ScreenUtils.getScreenWidth(this), 0, 0, 0));

        set.addAnimation(new AlphaAnimation(0f, 1f));

        set.setDuration(200);

        // A delay of 1f is a fraction of the 200ms duration, so each row starts 200ms after the
        // one before it and the rows slide in one after another.
        layoutAnimation = new LayoutAnimationController(set, 1f);
        layoutAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        layoutAnimation.setInterpolator(new AccelerateInterpolator());
        listView.setLayoutAnimation(layoutAnimation);
    }

    /**
     * 绑定我的排名
     */
    private void bindMyRanking(Ranking ranking) {
        Ranking.Mine mine = ranking.getMine();

        ImageLoader
                .getInstance()
                .displayImage(
                        mine.getUser().getAvatar(),
                        avatarView,
                        ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02, new CircleBitmapDisplayer()));

        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(mine.getUser().getDisplay_name());
        levelNameView = (TextView) findViewById(R.id.tv_levelName);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        rankingView = (TextView) findViewById(R.id.tv_ranking);
        rankingLabelView = (TextView) findViewById(R.id.tv_rankingLabel);

        levelNameView.setText(mine.getLevel().getName());

        balanceView.setText("积分"+ mine.getFormatTotalValue());

        // With no rows there is no last rank to compare against, so the rank badge area is left as
        // laid out and only name, level and points are filled.
        if(!CollectionUtils.isEmpty(ranking.getRows())) {
            // Ranks 1 to 3 show a medal image instead of the number text.
            if (mine.getRanking() <= 3) {
                rankingLabelView.setVisibility(View.VISIBLE);
                rankingView.setVisibility(View.GONE);
                rankingNoView.setVisibility(View.VISIBLE);

                if(mine.getRanking() == 1){
                    rankingNoView.setImageResource(R.drawable.pp_level_champion);
                }else if(mine.getRanking() == 2){
                    rankingNoView.setImageResource(R.drawable.pp_level_runner_up);
                }else if(mine.getRanking() == 3){
                    rankingNoView.setImageResource(R.drawable.pp_level_third_winner);
                }

            } else {
                // The last row holds the lowest rank returned. A user ranked beyond it is not on
                // the board: with rows ending at rank 50, rank 73 shows "未上榜", while rank 12 shows
                // the formatted number.
                if(mine.getRanking() > ranking.getRows().get(ranking.getRows().size() - 1).getRanking()){
                    rankingNoView.setVisibility(View.GONE);
                    rankingLabelView.setVisibility(View.GONE);
                    rankingView.setText("未上榜");
                    rankingView.setTextSize(20.0f);
                    // Fresh WRAP_CONTENT params with zero margins replace the layout's own params
                    // so the larger "not ranked" text sits without its usual offsets.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    rankingView.setLayoutParams(layoutParams);
                }else{
                    rankingView.setText(mine.getFormatRanking());
                }


            }
        }

        // The header container becomes visible only after a successful bind, so a failed request
        // never shows an empty card.
        findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bounds_ranking_list);
        setPageTag("BoundsRankingListActivity");
        initView();
        loadRanking();
    }
}
