/*
 * Shows the past coupon banners handed over by CouponCodeActivity as a vertical list of tappable
 * images. onCreate reads that list from the ext_normal1 extra, then initView finds the views, then
 * loadAds adds one image per banner and finally shows the loaded prompt. A tap on a banner follows
 * the same detail-link rules as the active banners on the coupon code screen.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.views.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期优惠券广告
 */
public class DueAdActivity extends BaseActivity{

    private LinearLayout adsLayout;
    private TextView loadedPromptText;

    /**
     * This empty list is replaced in onCreate by the deserialized list from the intent.
     */
    private List<AppBannerAd> dueAds = new ArrayList<AppBannerAd>();

    private void initView(){
        initHeader();
        titleText.setText("往期活动");

        adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
        loadedPromptText = (TextView) findViewById(R.id.tv_loadedPrompt);
    }

    /**
     * 添加券活动广告
     *
     * @param adImageUrl 活动图片
     * @param shouldAddMarginTop 是否需要添加顶部间距
     */
    private RoundAngleImageView createAdView(String adImageUrl, boolean shouldAddMarginTop){
        // Unlike the version on the coupon code screen, it returns the image itself with no
        // wrapper and no extra bottom space; the options pass pp_banner_empty for both of their
        // two drawable arguments.
        RoundAngleImageView luckyAnswerBg = new RoundAngleImageView(this);

        int layoutWidth = ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.margin_15dp) * 2;

        //按屏宽为准缩放
        final float scale = 2.76f;
        final int linearLayoutWidth = layoutWidth;
        // Same 2.76:1 scaling; e.g. a usable width of 690 px gives a height of (int)250.0 = 250
        // px.
        final int linearLayoutHeight = (int)(linearLayoutWidth / scale);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(linearLayoutWidth, linearLayoutHeight);
        if (shouldAddMarginTop){//需要加间距
            layoutParam.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_15dp), 0, 0);
        }
        luckyAnswerBg.setLayoutParams(layoutParam);
        luckyAnswerBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        DisplayImageOptions options = com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsWithScale(
                R.drawable.pp_banner_empty,
                R.drawable.pp_banner_empty, ImageScaleType.IN_SAMPLE_INT);
        ImageLoaderHelper.displayImageWithOptions(adImageUrl, luckyAnswerBg, options);

        return luckyAnswerBg;
    }

    /**
     * 加载券活动广告
     */
    private void loadAds(){
        // No image or status filter runs here; each entry of the received list gets one image, in
        // list order.
        for (int i = 0; i < dueAds.size(); i++) {
            final AppBannerAd bannerAd = dueAds.get(i);

            boolean shouldAddTopMargin = i > 0;
            ImageView adImage = createAdView(bannerAd.getImage_url(), shouldAddTopMargin);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkNetwork()) {
                        return;
                    }
                    // A tap is ignored without network or when the banner has no detail link.
                    if (StringUtils.isBlank(bannerAd.getDetail_url())) {
                        return;
                    }

                    Intent intent = new Intent();
                    if (StringUtils.isUrl(bannerAd.getDetail_url())) {
                        intent.setClass(DueAdActivity.this, WebWithShareActivity.class);
                        intent.putExtra("ext_normal1", bannerAd.getDetail_url());
                    } else if (bannerAd.getDetail_url().startsWith(
                            getString(R.string.pp_schema))) {
                        // The text after the schema prefix is parsed as an integer id and passed
                        // as ext_normal6.
                        int adId = Integer.parseInt(bannerAd.getDetail_url()
                                .replace(
                                        getString(R.string.pp_schema), ""));
                        intent.setClass(DueAdActivity.this, WebViewWithShareActivity.class);
                        intent.putExtra("ext_normal6", adId);
                    }

                    startIntentIfOnlineNoResult(intent, false);
                }
            });

            adsLayout.addView(adImage);
        }

        // The prompt is shown after all banners are added, and also when the list is empty.
        loadedPromptText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_due_ad);
        setPageTag("DueAdActivity");

        // Must run before loadAds, which iterates this list.
        dueAds = (List<AppBannerAd>)getIntent().getSerializableExtra("ext_normal1");

        initView();

        loadAds();
    }
}
