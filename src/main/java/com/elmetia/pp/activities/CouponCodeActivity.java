/*
 * Lets the user type a redemption code and send it to the server, and shows coupon promotion
 * banners read from the cached base info. onCreate runs initView, loadBonusAds and
 * refreshAdVisibility in that order. loadBonusAds fills activeAds and dueAds, which the scroll
 * callback, the pre-draw listener and refreshAdVisibility read afterwards. The confirm button is
 * enabled only while the trimmed input is non-empty. A successful redemption either shows a
 * two-button dialog or opens the page named by the returned redirect value. Past banners are not
 * drawn here: their list is passed to DueAdActivity, and a footer that links to them fades in and
 * out with scrolling.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.MyScrollView;
import com.elmetia.pp.views.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠码兑换
 */
public class CouponCodeActivity extends BaseActivity{

    /**
     * textWatcher watches this field and re-evaluates the confirm button on every edit.
     */
    private EditText couponCodeEdit;
    private Button confirmButton;

    private LinearLayout adsTitleLayout;
    private LinearLayout adsLayout;
    /**
     * Footer linking to past banners; its alpha and visibility are driven both by the scroll
     * callback and by the pre-draw listener in loadBonusAds.
     */
    private LinearLayout browseDueAdLayout;
    /**当前优惠券活动为空提示*/
    private TextView emptyText;

    /**往期优惠券广告集合*/
    private List<AppBannerAd> dueAds = new ArrayList<AppBannerAd>();
    /**优惠券广告集合*/
    private List<AppBannerAd> activeAds = new ArrayList<AppBannerAd>();

    private MyScrollView scrollView;
    private LinearLayout containerLayout;

    /**
     * Becomes true on the first pre-draw pass where the container has a non-zero height; from then
     * on the pre-draw listener stops touching the footer and only the scroll callback changes it.
     */
    private boolean layoutSettled;

    /**
     * Must run after setContentView because every field here comes from findViewById; initHeader
     * is called before titleText is used.
     */
    private void initView(){
        initHeader();
        titleText.setText(getString(R.string.pp_um_coupon_code));

        couponCodeEdit = (EditText) findViewById(R.id.edt_couponCode);
        // textWatcher is a field initializer, so it is already non-null when onCreate reaches this
        // line.
        couponCodeEdit.addTextChangedListener(textWatcher);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        adsTitleLayout = (LinearLayout) findViewById(R.id.ll_adsTitle);
        adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
        browseDueAdLayout = (LinearLayout) findViewById(R.id.ll_browseDueAd);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        containerLayout = (LinearLayout) findViewById(R.id.ll_container);

        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        scrollView.setCallbackEvent(new MyScrollView.MyScrollCallback() {
            @Override
            public void onReachBottom(boolean reachBottom) {

            }

            @Override
            public void onRemainingHeight(int remainingHeight) {
                // With no past banners the footer has nothing to link to, so scroll changes are
                // ignored and the footer is left as it is.
                if (CollectionUtils.isEmpty(dueAds)){//没有往期优惠券广告
                    return;
                }

                float containerHeight = remainingHeight * 1.0f;
                //往期优惠券所在区域的高度
                float dueAdLayoutHeight = browseDueAdLayout.getHeight();
                // getHeight is 0 while the footer is GONE or not yet laid out, so it is measured
                // at the container's width with unbounded height to get its natural height.
                if (dueAdLayoutHeight <= 0){
                    browseDueAdLayout.measure(View.MeasureSpec.makeMeasureSpec(containerLayout.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    dueAdLayoutHeight = browseDueAdLayout.getMeasuredHeight();
                }
                // Guards the division below against a zero height.
                if (dueAdLayoutHeight <= 0){
                    return;
                }
                // Opacity falls as the remaining height grows; e.g. remaining 50 and footer height
                // 200 give 255 - 0.25*255 = 191.25, so alpha 0.75; remaining 300 gives a negative
                // value that is clamped to 0.
                float alpha = 255.0f - (containerHeight / dueAdLayoutHeight * 255.0f);

                //小于0按0算
                if (alpha < 0){
                    alpha = 0;
                }

                ViewHelper.setAlpha(browseDueAdLayout, alpha / 255.0f);

                // A fully transparent footer is also removed from layout so it takes no space and
                // cannot be tapped.
                if (alpha <= 0){
                    browseDueAdLayout.setVisibility(View.GONE);
                }else {
                    browseDueAdLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //没有内容初始时设置按钮不可用
        orderStrategy.applyButtonState(couponCodeEdit, confirmButton, couponCodeEdit.getText().toString().trim().length()>0,
                R.drawable.pp_green_btn_selector,
                R.drawable.pp_gray_btn);
    }

    /**
     * 兑换优惠码
     */
    private void exchangeCoupon(String code){
        // The loading indicator shown here is dismissed inside the callback on both the success
        // and the error branch.
        showLoading(R.string.wait);
        NetHelper.create(this).redeemBonusCode(code, new NetResultListener() {
            @Override
            public void onResult(NetResult netResult) {
                dismissLoading();
                // Only code 1001 counts as success; every other code goes to the error branch.
                if (netResult.code == 1001){//兑换成功
                    // Clearing the field fires textWatcher, which disables the confirm button
                    // again.
                    couponCodeEdit.setText("");

                    // The result string is parsed as a JSON object carrying the message to show
                    // and an optional redirect target.
                    JSONObject result = JSON.parseObject(netResult.result);
                    String message = result.getString("message");
                    String redirect = result.getString("redirect");
                    if (StringUtils.isEmpty(redirect)){
                        //保存评论标证位
                        PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
                        // Reached only when redirect is empty, right after the IsOpenEvaluteDialog
                        // preference is set to true; the first button opens CouponActivity, and
                        // the second closes the dialog and then calls checkVersionEvaluate.
                        dialogStrategy.showTwoButtonConfirm(message, R.string.pp_scan_coupons, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CouponCodeActivity.this, CouponActivity.class);
                                startActivity(intent);
                            }
                        }, R.string.pp_confirm, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogStrategy.dismissConfirmDialog();
                                dialogStrategy.checkVersionEvaluate();
                            }
                        });
                    }else{
                        Intent intent = new Intent();
                        // A URL opens the web page with a fixed title, and a value equal to the
                        // coupon schema string opens CouponActivity; any other value sets no
                        // class.
                        if (StringUtils.isUrl(redirect)){//是一个链接
                            intent.setClass(CouponCodeActivity.this, WebWithShareActivity.class);
                            intent.putExtra("ext_normal1", redirect);
                            intent.putExtra("ext_normal2", "兑换成功");
                        }else if(redirect.equals(getString(R.string.pp_schema_for_coupon))){//查看代金券
                            intent.setClass(CouponCodeActivity.this, CouponActivity.class);
                        }
                        // The component is set only when one of the setClass branches above ran,
                        // so an unrecognised redirect starts nothing.
                        if (intent.getComponent() != null){
                            startActivity(intent);
                        }
                    }
                }else {
                    dismissLoading();
                    if (handleResultError(netResult, false)){
                        //需要展示错误消息
                        dialogStrategy.showIconMessage(netResult.message, R.string.sure);
                    }
                }
            }
        });
    }

    /**
     * 添加券活动广告
     *
     * @param adImageUrl 活动图片
     * @param shouldAddMarginTop 是否需要添加顶部间距
     * @param shouldAddMarginBottom 是否需要添加底部间距
     */
    private LinearLayout createAdView(String adImageUrl, boolean shouldAddMarginTop, boolean shouldAddMarginBottom){
        //按屏宽为准缩放
        final int linearLayoutWidth = ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.margin_15dp) * 2;
        // Banners use a 2.76:1 aspect ratio of the usable width; e.g. a width of 1000 px gives a
        // height of (int)362.3 = 362 px.
        final int linearLayoutHeightByScale = (int)(linearLayoutWidth / 2.76f);

        LinearLayout linearLayout = new LinearLayout(this);
        int linearLayoutHeight = linearLayoutHeightByScale;
        // The extra 100 px go only to the wrapper, leaving transparent space under the last
        // banner.
        if (shouldAddMarginBottom){//需要加底部间距
            linearLayoutHeight += 100;
        }
        // The wrapper carries the optional top margin and the possibly taller height, while the
        // image inside keeps the pure aspect-ratio size.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(linearLayoutWidth, linearLayoutHeight);
        if (shouldAddMarginTop){//需要加间距
            linearLayoutParam.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_15dp), 0, 0);
        }
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(linearLayoutWidth, linearLayoutHeightByScale);
        RoundAngleImageView luckyAnswerBg = new RoundAngleImageView(this);
        luckyAnswerBg.setLayoutParams(layoutParam);
        luckyAnswerBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Two ImageLoaderHelper classes are used in this method, so the one from the callbacks
        // package is written with its full name to avoid the clash.
        DisplayImageOptions options = com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getLoadingOptions(ImageScaleType.IN_SAMPLE_INT);
        ImageLoaderHelper.displayImageWithOptions(adImageUrl,luckyAnswerBg, options);

        // The image is the wrapper's only child, at index 0, which loadBonusAds relies on when it
        // calls getChildAt(0).
        linearLayout.addView(luckyAnswerBg);

        return linearLayout;
    }

    /**
     * 加载券活动广告
     */
    private void loadBonusAds(){
        // Clears the is_new_bonus_added flag every time this screen builds its banner list.
        PrefsProvider.getInstance().putBoolean("is_new_bonus_added", false);

        List<AppBannerAd> appBannerAds = AppApplication.getInstance().dataCacheManager.baseInfo.getApp_bonus_ads();
        if (CollectionUtils.isEmpty(appBannerAds)){
            return;
        }

        for (int i = 0; i < appBannerAds.size(); i++) {
            final AppBannerAd bannerAd = appBannerAds.get(i);

            // Banners without an image are skipped completely and go into neither list.
            if (StringUtils.isEmpty(bannerAd.getImage_url())){//如果活动图片为空
                continue;
            }

            int adStatus = bannerAd.getStatus();
            // Only status 1 counts as active; any other status makes the banner a past one, which
            // is listed but not drawn on this screen.
            if (adStatus != 1){//非有效广告(1:正常显示)
                dueAds.add(bannerAd);
            }else {
                activeAds.add(bannerAd);

                final String adImageUrl = bannerAd.getImage_url();

                // Both margin flags use the index in the full list, so skipped or past entries
                // still count; the bottom flag is true only when the final list element is itself
                // active.
                boolean shouldAddTopMargin = i > 0;
                boolean shouldAddBottomMargin = i == appBannerAds.size() - 1;
                LinearLayout linearLayout = createAdView(adImageUrl, shouldAddTopMargin, shouldAddBottomMargin);
                // The cast holds because createAdView puts a RoundAngleImageView at index 0 of the
                // wrapper.
                RoundAngleImageView adImage = (RoundAngleImageView)linearLayout.getChildAt(0);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is ignored without network or when the banner has no detail link.
                        if (!checkNetwork()) {
                            return;
                        }
                        if (StringUtils.isBlank(bannerAd.getDetail_url())) {
                            return;
                        }

                        Intent intent = new Intent();
                        // A URL opens the web page directly; a link starting with the schema
                        // string has that prefix removed and the rest parsed as an integer id,
                        // e.g. the schema string followed by 42 gives id 42, passed as
                        // ext_normal6.
                        if (StringUtils.isUrl(bannerAd.getDetail_url())) {
                            intent.setClass(CouponCodeActivity.this, WebWithShareActivity.class);
                            intent.putExtra("ext_normal1", bannerAd.getDetail_url());
                        } else if (bannerAd.getDetail_url().startsWith(
                                getString(R.string.pp_schema))) {
                            int adId = Integer.parseInt(bannerAd.getDetail_url()
                                    .replace(
                                            getString(R.string.pp_schema), ""));
                            intent.setClass(CouponCodeActivity.this, WebViewWithShareActivity.class);
                            intent.putExtra("ext_normal6", adId);
                        }

                        startIntentIfOnlineNoResult(intent, false);
                    }
                });

                adsLayout.addView(linearLayout);
            }
        }

        // Runs before every draw of the container and is never removed; returning true lets each
        // draw go ahead.
        containerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!CollectionUtils.isEmpty(dueAds)) {//有往期优惠券广告
                    if (!layoutSettled) {
                        int containerHeight = containerLayout.getHeight();

                        //如果内容高度小于屏幕高度，始终显示往期
                        int screenHeight = ScreenUtils.getScreenHeight(CouponCodeActivity.this) - ScreenUtils.getStatusBarHeight(CouponCodeActivity.this);
                        int btmBtmLayoutHeight = getResources().getDimensionPixelSize(R.dimen.pp_50dp);

                        // The footer is fully shown when the content fits above the bottom bar;
                        // e.g. screen 1920 minus status bar 60 minus bar 150 gives a limit of
                        // 1710, so a container of 1500 shows it, while 2000 hides it until
                        // scrolling.
                        if (containerHeight <= (screenHeight - btmBtmLayoutHeight)){//全显示
                            ViewHelper.setAlpha(browseDueAdLayout, 1);
                            browseDueAdLayout.setVisibility(View.VISIBLE);
                        }else {
                            ViewHelper.setAlpha(browseDueAdLayout, 0);
                            browseDueAdLayout.setVisibility(View.GONE);
                        }

                        // A zero height means the container is not laid out yet, so the check
                        // repeats on the next pass.
                        if (containerHeight != 0) {
                            layoutSettled = true;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only ever makes views visible and never hides them; it relies on loadBonusAds having filled
     * both lists first.
     */
    private void refreshAdVisibility(){
        if (!CollectionUtils.isEmpty(activeAds)){
            //有优惠券活动广告
            adsTitleLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.VISIBLE);
        }

        if (!CollectionUtils.isEmpty(dueAds)){
            //有往期优惠券广告
            browseDueAdLayout.setVisibility(View.VISIBLE);
            //优惠券活动广告为空
            if (CollectionUtils.isEmpty(activeAds)){
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 查看往期活动
     */
    private void openDueAds(){
        MobclickAgent.onEvent(this, getString(R.string.check_due_acts));
        Intent intent = new Intent(CouponCodeActivity.this, DueAdActivity.class);
        // dueAds is always the ArrayList created at its declaration, which is Serializable;
        // DueAdActivity reads it back from the same extra key.
        intent.putExtra("ext_normal1", (Serializable)dueAds);
        startIntentIfOnlineNoResult(intent, false);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
                //收起软键盘
                NetworkUtils.hideSoftInput(this, couponCodeEdit);
                break;
            case R.id.btn_confirm:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.exchangeCouponExchange, AnalyticsEventKeys.discountExchangeExchange);

                // The button is already disabled for empty input, but the trimmed value is checked
                // again before any request is sent.
                String code = couponCodeEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(code)){
                    exchangeCoupon(code);
                }else {
                    showToastText("请输入兑换码");
                }
                break;
            case R.id.rl_convertPrompt:
                // Returning here has the same effect as breaking, because nothing follows the
                // switch.
                if(!checkNetwork()) {
                    return;
                }
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.exchangeCouponRule, AnalyticsEventKeys.discountExchangeRule);

                Intent intent = new Intent(this, WebWithShareActivity.class);
                // The rules page opens only when base info exists and carries a non-empty exchange
                // URL; otherwise the tap does nothing after the analytics event.
                if (AppApplication.getInstance().dataCacheManager.baseInfo != null && !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getBonus_exchange_url())) {
                    intent.putExtra("ext_normal1", AppApplication.getInstance().dataCacheManager.baseInfo.getBonus_exchange_url());
                    intent.putExtra("ext_normal2", "优惠码兑换规则");
                    startIntentIfOnline(intent, false, true);
                }
                break;
            // The footer's container opens the list of past banners.
            case R.id.ll_bottom:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.outOfDateCouponAdsViewTimes, AnalyticsEventKeys.discountExchangeHistoryActivity);

                openDueAds();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initOrderStrategy must come before initView, which calls orderStrategy.applyButtonState,
        // and initDialogStrategy before any redemption shows a dialog.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_coupon_code);
        setPageTag("CouponCodeActivity");

        initOrderStrategy();
        initDialogStrategy();

        finishAfterLogin = false;

        initView();

        // Must follow initView, because it adds views to adsLayout and registers a listener on
        // containerLayout.
        loadBonusAds();

        refreshAdVisibility();
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are left empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = couponCodeEdit.getText().toString().trim();
            // Uses the same enable rule as the initial state set in initView: a non-empty trimmed
            // text enables the button.
            if (phone.length() > 0) {
                orderStrategy.applyButtonState(couponCodeEdit, confirmButton, true, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            } else {
                orderStrategy.applyButtonState(couponCodeEdit, confirmButton, false, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            }
        }
    };
}
