/*
 * Shows a paged list of the user's coupons in one of two modes picked by the boolean extra
 * "ext_normal1": usable coupons (the default) or unusable ones. onCreate reads the mode, initView
 * builds the list, adapter and scroll fading, then page 1 is requested. Each request goes through
 * loadCoupons to NetHelper, and its result lands in onCouponsLoaded, which appends or replaces
 * rows according to operateMode. The page field is advanced every time a request is sent and
 * stepped back when one fails. Reloads from page 1 follow a login, a return from the reward store,
 * or action 605 while this activity is on top.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Coupon;
import com.elmetia.pp.models.Coupons;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.CustomListView;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;
import com.nineoldandroids.view.ViewHelper;

public class CouponActivity extends BaseActivity {
    /**
     * True lists usable coupons and shows the fading bottom bar; false lists unusable coupons
     * under their own title, with the bar gone.
     */
    private boolean usable = true;
    /**
     * Next page to request. Every caller passes page++, so the current value is sent and the field
     * moves on; after the first request it holds 2.
     */
    private int page = 1;

    /**
     * Read when a result arrives to choose between appending rows (LOAD_MORE) and replacing the
     * list (REFRESH), so it must be set before each loadCoupons call.
     */
    private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
    /**
     * These strings are passed unchanged to getCoupons: couponTypes is always sent, and the second
     * filter is usableTypes or unusableTypes depending on the mode.
     */
    private String couponTypes = "[2, 1, 3]";
    private String usableTypes = "[2]";
    private String unusableTypes = "[-1, 1]";
    private String mixedTypes = "[-1, 1, 2]";

    private CustomListView listView;
    private BaseListAdapter<Coupon> adapter;

    private RelativeLayout messageLayout;
    private TextView messageText;
    private ImageView messageIcon;
    private TextView refreshText;

    private LinearLayout bottomLayout;
    /**
     * Scroll distance in pixels (30dp) over which the bottom bar fades from opaque to hidden.
     */
    private int fadeDistance;

    /**
     * Must run after setContentView because it looks up views. titleText and rightButton are only
     * used after initHeader has run.
     */
    private void initView() {

        initHeader();
        this.titleText.setText(getString(R.string.coupon_available_title));
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.rightButton.setImageResource(R.drawable.pp_help);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        fadeDistance = ScreenUtils.dipToPx(this, 30);

        listView = (CustomListView) findViewById(R.id.lv_couponList);
        // Load-more stays off until the first result arrives; onCouponsLoaded turns it on again
        // when a page comes back full.
        listView.setLoadMoreEnabled(false, true);

        adapter = new BaseListAdapter<Coupon>(this, R.layout.act_my_coupon_item) {
            @Override
            public void bindView(ViewHolder vh, final Coupon coupon) {
                vh.setText(R.id.tv_name, coupon.getName());
                // Invalid coupons grey out name, description and time alike. Every branch sets all
                // three colours, so a bound row never depends on what it showed before.
                if (coupon.isValid()) {
                    vh.setTextColor2(R.id.tv_name, getResources().getColor(R.color.color_333333));
                    vh.setTextColor2(R.id.tv_desc, getResources().getColor(R.color.color_999999));
                    vh.setTextColor2(R.id.tv_time, getResources().getColor(R.color.color_999999));
                } else {
                    vh.setTextColor2(R.id.tv_name, getResources().getColor(R.color.color_c5c5c5));
                    vh.setTextColor2(R.id.tv_desc, getResources().getColor(R.color.color_c5c5c5));
                    vh.setTextColor2(R.id.tv_time, getResources().getColor(R.color.color_c5c5c5));
                }

                if (StringUtils.isEmpty(coupon.getUse_desc())) {
                    vh.setVisibility(R.id.tv_desc, View.GONE);
                } else {
                    vh.setVisibility(R.id.tv_desc, View.VISIBLE);
                    vh.setText(R.id.tv_desc, coupon.getUse_desc());
                }

                // The left strip takes the coupon's primary colour, as do the unit and value texts
                // below.
                vh.setBackgroundColor(R.id.v_leftView, coupon.getPrimary_color());

                vh.setText(R.id.tv_time, coupon.getExpire_time());


                // Both font sizes are converted to pixels because AbsoluteSizeSpan is given pixel
                // values here.
                int smallfont = ScreenUtils.spToPx(CouponActivity.this, 24);
                int bigfont = ScreenUtils.spToPx(CouponActivity.this, 32);

                // 整数部分用大字号，小数部分用小字号
                if (coupon.getType() == 1 || coupon.getType() == 2) {
                    String money;
                    // Type 1 is formatted by formatAmount and type 2 by formatDecimal; after that,
                    // both follow the same big-integer, small-decimal spanning.
                    if (coupon.getType() == 1) {
                        money = DistanceFormatter.formatAmount(coupon.getValue());
                    } else {
                        money = DistanceFormatter.formatDecimal(coupon.getValue());
                    }
                    SpannableString ss = new SpannableString(money);
                    // Example: "12.50" splits into "12" and "50", so offsets 0 to 2 get the big
                    // font and 2 to 5 (the dot and the decimals) the small one. A string without a
                    // dot is entirely big.
                    String[] moneyarry = money.split("\\.");
                    if (moneyarry != null && moneyarry.length == 2) {
                        int paramA = moneyarry[0].length();
                        int paramB = moneyarry[1].length();
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), 0, paramA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(smallfont), paramA, paramA + 1 + paramB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    vh.setTextAndTextColor(R.id.tv_unit, coupon.getUnit(), coupon.getPrimary_color());
                    vh.setTextAndColor(R.id.tv_value, ss, coupon.getPrimary_color());
                } else if (coupon.getType() == 3) {
                    // Type 3 shows a range "min-max", and the spans use offsets into the joined
                    // string. For min "5" and max "10.5", the text is "5-10.5": "5" is big at 0 to
                    // 1, "-" is big at 1 to 2, "10" is big at 2 to 4 and ".5" is small at 4 to 6.
                    String min = DistanceFormatter.formatAmount(coupon.getMin_value());
                    String max = DistanceFormatter.formatAmount(coupon.getMax_value());
                    String money = min + "-" + max;
                    SpannableString ss = new SpannableString(money);
                    String[] moneyarryone = min.split("\\.");
                    int maxone = max.length();
                    int minone = min.length();
                    if (moneyarryone != null && moneyarryone.length == 2) {
                        int paramA = moneyarryone[0].length();
                        int paramB = moneyarryone[1].length();
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), 0, paramA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(smallfont), paramA, paramA + 1 + paramB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), 0, minone, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    //插入“-”
                    ss.setSpan(new AbsoluteSizeSpan(bigfont), minone, minone + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String[] moneyarryone2 = max.split("\\.");
                    if (moneyarryone2 != null && moneyarryone2.length == 2) {
                        int paramA = moneyarryone2[0].length();
                        int paramB = moneyarryone2[1].length();
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), minone + 1, minone + 1 + paramA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(smallfont), minone + 1 + paramA, minone + 1 + paramA + 1 + paramB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(new AbsoluteSizeSpan(bigfont), minone + 1, minone + 1 + maxone, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    vh.setTextAndTextColor(R.id.tv_unit, coupon.getUnit(), coupon.getPrimary_color());
                    vh.setTextAndColor(R.id.tv_value, ss, coupon.getPrimary_color());
                }

                // 无状态图标时隐藏iv_status
                if (coupon.getDrawableByStatus() == 0) {
                    vh.setVisibility(R.id.iv_status, View.GONE);
                    LinearLayout.LayoutParams lp = vh.getLinearLayoutParams(R.id.ll_coupon_desc);
                    lp.setMargins(lp.leftMargin, lp.topMargin, 0, lp.bottomMargin);
                    vh.applyLinearLayoutParams(R.id.ll_coupon_desc, lp);
                } else { // 有状态图标时显示iv_status
                    vh.setVisibility(R.id.iv_status, View.VISIBLE);
                    vh.setImageResource(R.id.iv_status, coupon.getDrawableByStatus());
                    LinearLayout.LayoutParams lp = vh.getLinearLayoutParams(R.id.ll_coupon_desc);
                    // With an icon shown, the description gets a negative right margin of 40dp, or
                    // 20dp for range coupons, which pushes its right edge past its normal bounds
                    // toward the icon.
                    int margin = ScreenUtils.dipToPx(context, 40);
                    if (coupon.getType() == 3) {
                        margin = ScreenUtils.dipToPx(context, 20);
                    }
                    System.out.println("======margin=" + margin);
                    lp.setMargins(lp.leftMargin, lp.topMargin, -margin, lp.bottomMargin);
                    vh.applyLinearLayoutParams(R.id.ll_coupon_desc, lp);
                }

                // Rows with a link open it through routeStrategy. Rows without one have their
                // click listener set to null, so every bind leaves the listener matching its own
                // coupon.
                if (!StringUtils.isBlank(coupon.getLink())) {
                    vh.setOnClickListener2(R.id.ll_coupon, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            routeStrategy.open(coupon.getLink());
                        }
                    });
                } else {
                    vh.setOnClickListener2(R.id.ll_coupon, null);
                }

                // The logo is shown only when the coupon asks for it; otherwise it is removed from
                // the layout.
                if (coupon.isShowLogo()) {
                    vh.setVisibility(R.id.iv_logo, View.VISIBLE);
                } else {
                    vh.setVisibility(R.id.iv_logo, View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
        // Each load-more marks the mode first, so the result is appended, then requests the
        // current page and advances the counter.
        listView.setOnLoadListener(new CustomListView.LoadListener() {
            @Override
            public void onLoadMore() {
                operateMode = CustomListView.OperateMode.LOAD_MORE;
                loadCoupons(page++, false);
            }
        });

        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageText = (TextView) findViewById(R.id.tv_message);
        messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        // Fading is wired up only in usable mode. The unusable list swaps the title and removes
        // the bottom bar entirely.
        if (usable) {
            listView.setSrollListener(new CustomListView.ScrollListener() {
                @Override
                public void onScrollPosition(int position, boolean isFirstVisibleItem) {
                    if (isFirstVisibleItem) {
                        // Example: if fadeDistance is 90px, a position of 45 gives dis 0.5 and
                        // alpha 127.5, so the opacity is 0.5. A position of 90 or more clamps the
                        // alpha to 0 and hides the bar with GONE.
                        float dis = position * 1.0f / fadeDistance;
                        float alpha = 255 - dis * 255;
                        alpha = (alpha < 0) ? 0 : alpha;
                        float alphaTemp = alpha / 255f;
                        ViewHelper.setAlpha(bottomLayout, alphaTemp);
                        bottomLayout.setVisibility((alpha > 0) ? View.VISIBLE : View.GONE);
                    } else {
                        // When the callback reports false for isFirstVisibleItem, the bar is
                        // restored to full opacity and made visible.
                        ViewHelper.setAlpha(bottomLayout, 1f);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The bar starts INVISIBLE, so it keeps its space. showEmptyMessage makes it visible,
            // and hideMessage sets it back to INVISIBLE.
            bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            this.titleText.setText(R.string.coupon_unavailable_title);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Code 1001 carries rows to parse. Code 1002 is handled as "no rows". Any other code counts as
     * a failure, which rolls the page back and may show a toast.
     */
    private void onCouponsLoaded(NetResult result) {
        dismissLoading();
        listView.onRefreshComplete();

        // Load-more is re-enabled and reset before branching; each branch below then narrows it to
        // match what arrived.
        listView.setLoadMoreEnabled(true, false);
        listView.resetLoadMoreState();
        if (result.code == 1001) {
            // hideMessage acts only when page is 2, which is right after the first page's
            // response, including the first page after a refresh reset.
            hideMessage();
            Coupons coupons = JsonUtil.fromJson(result.result.toString(), Coupons.class);
            if (operateMode == CustomListView.OperateMode.LOAD_MORE)
                adapter.addItems(coupons.getRows());
            else
                adapter.replaceItems(coupons.getRows());

            // The threshold 10 equals the page size sent in loadCoupons. A shorter page disables
            // load-more and shows the "all loaded" footer, with 50 bottom padding in usable mode.
            if (coupons.getRows().size() >= 10) {
                listView.setLoadMoreEnabled(true, false);
            } else {
                listView.setLoadMoreEnabled(false, true);
                if (usable) {
                    listView.setPaddingBotomValue(50);
                }
                listView.setNoMoreFooter(getString(R.string.coupon_loaded_prompt));
            }
        } else if (result.code == 1002) {
            // During a refresh, a 1002 result empties the list and shows the empty message. During
            // load-more, the existing rows stay and only the no-more footer is shown.
            if (operateMode != CustomListView.OperateMode.LOAD_MORE)
                adapter.clearItems();
            if (adapter.isItemsEmpty()) {
                listView.setLoadMoreEnabled(false, true);
                showEmptyMessage();
            } else {
                listView.setLoadMoreEnabled(false, true);
                if (usable) {
                    listView.setPaddingBotomValue(50);
                }
                listView.setNoMoreFooter(getString(R.string.coupon_loaded_prompt));
            }
        } else {
            // Undoes the advance made when the request was sent, so the same page is asked for
            // again. Example: requesting page 3 left page at 4, and this sets it back to 3.
            page--;
            // The server message is shown as a toast only when handleResultError returns true.
            if (handleResultError(result, false))
                showToastText(result.message);
        }
    }

    /**
     * The parameter shadows the page field; callers pass page++ so the field is already advanced.
     * The response is handed to onCouponsLoaded through the listener.
     */
    private void loadCoupons(int page, boolean showLoading) {
        if (showLoading) {
            showLoading(R.string.wait);
        }
        // Requests 10 rows per page, filtered by the mode-specific type string.
        NetHelper.create(this).getCoupons(couponTypes, usable ? usableTypes : unusableTypes, page, 10, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onCouponsLoaded(result);
            }
        });
    }

    private void hideMessage() {
        if (page == 2) {
            messageLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the empty-state text and icon. In usable mode it also shows the bottom bar and, only
     * when the reward store URL is non-empty, the exchange link that onClick routes to
     * openRewardStore.
     */
    private void showEmptyMessage() {
        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(getString(R.string.coupon_usable_prompt));
        messageText.setTextSize(14);
        messageIcon.setImageResource(R.drawable.pp_coupon_empty_icon);

        if (usable) {

            if (!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url())) {
                this.refreshText.setVisibility(View.VISIBLE);
                this.refreshText.setTextColor(getResources().getColor(R.color.green));
                this.refreshText.setTextSize(14);
                this.refreshText.setText(R.string.coupon_exchange);
            } else {
                this.refreshText.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A logged-in user opens the store with request code 2003, and only when checkNetwork passes.
     * Otherwise the login screen opens with code 1002, whose success result 1000 triggers a reload
     * in onActivityResult.
     */
    private void openRewardStore() {
        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url());
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            if (checkNetwork())
                startActivityForResult(intent, 2003);
        } else {
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    @Override
    public void handleAction(int requestCode, Intent intent) {
        super.handleAction(requestCode, intent);

        // Only the topmost activity reacts. Usable mode reloads from page 1 with a loading dialog,
        // while unusable mode starts a new CouponActivity with no extra, which defaults to usable
        // mode.
        if (requestCode == 605 && this == ActivityStack.getInstance().getTopActivity()) {
            if (usable) {
                page = 1;
                operateMode = CustomListView.OperateMode.REFRESH;
                loadCoupons(page++, true);
            } else {
                this.startActivity(new Intent(this, CouponActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each reload resets page to 1 and the mode to REFRESH, so the first page replaces the
        // list and hideMessage runs on its result.
        if (requestCode == 1002 && resultCode == 1000) {
            page = 1;
            operateMode = CustomListView.OperateMode.REFRESH;
            loadCoupons(page++, true);
        } else if (requestCode == 2003) {
            // After the store closes, the list is reloaded only if the network check passes and
            // the user is still logged in.
            if (checkNetwork() && AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                page = 1;
                operateMode = CustomListView.OperateMode.REFRESH;
                loadCoupons(page++, true);
            }
        }
    }

    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                break;
            case R.id.head_ibtn_right:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsUsageInstruction, AnalyticsEventKeys.parkingCouponsUsageInstructions);

                Intent intent = new Intent(this, WebWithShareActivity.class);
                // The help page address comes from baseInfo's coupon settings when baseInfo is
                // non-null and the usage value is non-empty; otherwise a fixed fallback address is
                // used.
                intent.putExtra("ext_normal1", AppApplication.getInstance().dataCacheManager.baseInfo != null && !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getCoupon_settings().getUsage()) ?
                        AppApplication.getInstance().dataCacheManager.baseInfo.getCoupon_settings().getUsage() :
                        "http://app.example/parking/1.0/index.php?option=com_coupon&view=usage");
                intent.putExtra("ext_normal2", "停车券使用说明");
                this.startIntentIfOnline(intent, false, true);
                break;
            case R.id.ll_bottom:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsShowInvalid, AnalyticsEventKeys.myParkingCouponsHistory);
                Intent intent1 = new Intent(this, CouponActivity.class);
                // Passing false opens this same activity in unusable mode; a user who is not
                // logged in is sent to login with code 1002 instead.
                intent1.putExtra("ext_normal1", false);
                if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                    startIntentIfOnlineNoResult(intent1, false);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
                break;
            case R.id.tv_refresh:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsExchangeWithPoints, AnalyticsEventKeys.myParkingCouponsExchange);
                openRewardStore();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);
        setPageTag("CouponActivity");

        // Must be read before initView, because initView picks the title and the bottom bar
        // behaviour from it.
        usable = getIntent().getBooleanExtra("ext_normal1", true);
        finishAfterLogin = false;
        initView();
        // The first request is for page 1 with a loading dialog, leaving page at 2 so hideMessage
        // acts on this response.
        loadCoupons(page++, true);
    }
}
