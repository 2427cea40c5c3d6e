/*
 * Sizes and fills the footer advertising carousel on the service screen. setupBanner must run
 * first. It looks up the carousel and its container, builds the page factory with a click listener
 * that routes a tapped item's detail_url, scales both views to the screen width, and then calls
 * refreshBanners. refreshBanners reads the ad list from the cached base info and either hides the
 * container or binds the pages.
 */
package com.elmetia.pp.fragments.services;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.adapters.banner.JDBannerViewFactory;
import com.elmetia.pp.fragments.ServiceFragment;
import com.elmetia.pp.models.banner.JDBannerItem;
import com.cydanex.lib.banner.ConvenientBanner;

import java.util.List;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

public class BannerPresenter {
    private MainTabActivity activity;
    private ServiceFragment fragment;
    private RelativeLayout bannerLayout;
    private ConvenientBanner<JDBannerItem> bannerView;
    private JDBannerViewFactory adapter;

    public BannerPresenter(MainTabActivity aty, ServiceFragment frg) {
        activity = aty;
        fragment = frg;
    }

    /**
     * Hands the carousel the single JDBannerViewFactory built in setupBanner, so the click
     * listener set there applies to every page; adapter must already be assigned when setPages
     * calls this.
     */
    private com.cydanex.lib.banner.holder.HolderCreator createPageHolderFactory() {
        return new com.cydanex.lib.banner.holder.HolderCreator<JDBannerViewFactory>() {
            @Override
            public JDBannerViewFactory createHolder() {
                return adapter;
            }
        };
    }

    /**
     * 刷新横幅，没有横幅内容时隐藏本控件
     */
    private void refreshBanners() {
        // Requires the application's cached base info to be present, since it is dereferenced
        // directly.
        List<JDBannerItem> jdItems = AppApplication.getInstance().dataCacheManager.baseInfo.getApp_footer_ads();
        LogUtils.debug("jdItems=" + JSON.toJSON(jdItems));
        if (CollectionUtils.isEmpty(jdItems)) {
            // 没有横幅内容，隐藏本控件
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        bannerView.setPages(createPageHolderFactory(), jdItems);
        bannerView.setPageIndicator(new int[]{R.drawable.pp_banner_dot_selected,
                R.drawable.pp_banner_dot_unselected});

        // A single ad stops auto-turning, disables looping and swiping, and drops the indicator
        // dots. Two or more ads loop, turn every 5000 ms and can be swiped.
        boolean canScroll = !CollectionUtils.isEmpty(jdItems) && jdItems.size() > 1;
        if (canScroll) {
            bannerView.setCanLoop(true);
            bannerView.startTurning(5000L);
            bannerView.setManualPageable(true);
            bannerView.setPageIndicator(new int[]{
                    R.drawable.pp_banner_dot_selected, R.drawable.pp_banner_dot_unselected
            });
        } else {
            bannerView.stopTurning();
            bannerView.setCanLoop(false);
            bannerView.setManualPageable(false);
            bannerView.setPageIndicator(null);
        }
    }

    public void setupBanner() {
        bannerView = (ConvenientBanner<JDBannerItem>) fragment.findView(R.id.slideshowView_jd);
        adapter = new JDBannerViewFactory();
        bannerLayout = (RelativeLayout) fragment.findView(R.id.rl_banner_jd);
        adapter.setClickListener(new JDBannerViewFactory.JDBannerClickListener() {
            @Override
            public void onBannerClick(JDBannerItem bannerItem) {
                activity.showPreventCorruptMask(500);
                activity.routeStrategy.open(bannerItem.detail_url);
            }
        });

        int adHeight, adWidth;
        int adImageWidth = 375, adImageHeight = 120;

        adWidth = ScreenUtils.getScreenWidth(activity);
        // Keeps the 375:120 image ratio at full screen width; for a 1080 px screen, 1080 / 375 *
        // 120 = 345.6, which the cast truncates to 345 px.
        adHeight = (int) (adWidth / (adImageWidth * 1.0F) * adImageHeight);

        // This cast requires the container's parent to be a LinearLayout, and the cast below
        // requires the carousel's parent to be a RelativeLayout; otherwise a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        layout.width = adWidth;
        layout.height = adHeight;
        layout.setMargins(0, ScreenUtils.dp2px(activity, 16.0F), 0, 0);
        int result = layout.height;
        bannerLayout.setLayoutParams(layout);

        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        l.width = adWidth;
        l.height = adHeight;
        bannerView.setLayoutParams(l);

        refreshBanners();
    }


}
