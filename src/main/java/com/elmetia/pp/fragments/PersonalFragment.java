/*
 * Shows the user's personal page in the main tab screen: a header with avatar and name, the wallet
 * balance, coupon, points and month-card counts, and entries to account screens. onActivityCreated
 * runs initViews and then loadAvatar once, so every view field is bound before any refresh.
 * refreshUserInfo runs on onResume and when the personal tab is selected. It reads the cached
 * User, fills figures from cached values, then fetches the balance and reward data over the
 * network and writes the results back into the cache. onClick launches screens with request codes,
 * and onActivityResult reopens the matching screen after a short delay.
 */
package com.elmetia.pp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.BoundsActivity;
import com.elmetia.pp.activities.CarMgrActivity;
import com.elmetia.pp.activities.CouponActivity;
import com.elmetia.pp.activities.FeedbackActivity;
import com.elmetia.pp.activities.InvoiceSelectionActivity;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.MgrAccountActivity;
import com.elmetia.pp.activities.MoreActivity;
import com.elmetia.pp.activities.MsgCenterActivity;
import com.elmetia.pp.activities.MyMonthCardActivity;
import com.elmetia.pp.activities.ParkHistoryActivity;
import com.elmetia.pp.activities.ParkingBaikeActivity;
import com.elmetia.pp.activities.RecommendActivity;
import com.elmetia.pp.activities.WalletRchgActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class PersonalFragment extends BaseFragment {

    private RelativeLayout rightPanel;
    private TextView unreadBadge;
    /**
     * Row holding the coupon, points and month-card entries. refreshUserInfo sets its height to
     * 48dp when logged out and 64dp when logged in.
     */
    private LinearLayout couponMonthCardPanel;
    private RelativeLayout headerLayout;
    private RelativeLayout personalBgLayout;
    private RoundedImageView avatarView;
    private LinearLayout userInfoLayout;
    private TextView nameText;
    private TextView levelText;
    private ImageView levelIconView;
    private ImageView personalBgImage;
    private ImageView personalBgBackground;
    /**
     * Made clickable by onBalanceLoaded once a balance has loaded.
     */
    private RelativeLayout walletEntry;
    /**
     * Last User read from the data cache. refreshUserInfo, onBalanceLoaded and loadAvatar re-read
     * it; onBoundsLoaded changes it in place and saves it back.
     */
    private User user;
    /**
     * Result data kept from the feedback screen (request 10002 with result code 1000). Its
     * ext_normal1 string is copied into the next feedback launch.
     */
    private Intent pendingIntent;
    private RelativeLayout recommendEntry;
    private TextView walletMoneyText;
    private TextView couponNumText;
    private TextView boundsNumText;
    private TextView monthCardNumText;
    private LinearLayout loginPanel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework. The view is kept in
        // the inherited rootView field.
        rootView = inflater.inflate(R.layout.fragment_personal, container,
                    false);
        return rootView;
    }

    /**
     * Requests the default reward balance asynchronously. Every result goes to onBoundsLoaded,
     * which makes its own code check.
     */
    private void fetchBounds() {
        NetHelper.create(getActivity()).getDefaultRewardBalance(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onBoundsLoaded(result);
            }
        });
    }

    /**
     * Requests the uniform balance. Code 1001 goes to onBalanceLoaded. Any other code goes to the
     * activity's handleResultError, and the message is shown only when that returns true. The cast
     * requires the host to be a BaseActivity.
     */
    private void fetchBalance() {
        NetHelper.create(getActivity()).getUniformBalance(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                if ( result.code == 1001) {
                    onBalanceLoaded(result);
                } else if ( ((BaseActivity) getActivity()).handleResultError(result, false) ) {
                    showError(result.message);
                }
            }
        });
    }

    private void refreshUserInfo() {
        // Returns unless the personal tab is the current one, so onResume while another tab is
        // shown makes no network calls.
        if ( ((MainTabActivity) getActivity()).currentTabId != R.id.rl_personal ) {
            return;
        }

        user = AppApplication.getInstance().dataCacheManager.getUser();
        // A pending update flag on the cached user triggers one avatar reload. Clearing the flag
        // first keeps later refreshes from reloading again.
        if ( user.isUpdate() ) {
            user.setUpdate(false);
            loadAvatar();
        }

        // Logged out: -1 hides each count and an empty string hides the balance. The unread
        // counters are reset as well.
        if ( user == null || !user.isLogin() ) {
            // unlogin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) couponMonthCardPanel.getLayoutParams();
            layoutParams.height = ScreenUtils.dpToPx(getActivity(), 48.0F);
            setBalanceText("");
            setCouponText(-1);
            setBoundsText(-1);
            setMonthCardText(-1);
            updateUnreadBadge(false);
        } else {
            // logged in
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) couponMonthCardPanel.getLayoutParams();
            // Logged in: the cached figures are shown at once, then fetchBalance and fetchBounds
            // overwrite them when their responses arrive.
            layoutParams.height = ScreenUtils.dpToPx(getActivity(), 64.0F);

            setBalanceText(user.getUniformBalance().getFormatBalance());
            setCouponText(user.getUniformBalance().getCoupon_available());
            setBoundsText(user.getUniformBounds().getTotal_value());
            setMonthCardText(user.getUniformBalance().getMonthcard_available());
            showRewardLevel();
            fetchBalance();
            fetchBounds();
            updateUnreadBadge(true);
        }
    }

    /**
     * Accepts reward data only when the code is 1001 and the data carries a level. The bounds are
     * stored on the user and saved to the cache before the points text changes. It writes through
     * the user field rather than re-reading the cache.
     */
    private void onBoundsLoaded(BeanResult result) {
        if ( result.code == 1001) {
            UniformBalance bounds = (UniformBalance) result.bean;
            if ( bounds != null &&
                    bounds.getLevel() != null ) {
                user.setUniformBounds(bounds);
                AppApplication.getInstance().dataCacheManager.setUser(user);
                setBoundsText(bounds.getTotal_value());
            }
        }
    }

    /**
     * The badge total is the sum of two stored counters, user messages and article messages, each
     * defaulting to 0. For example, 3 and 120 give 123, which setUnreadCount shows as 99+. The
     * total goes both to the activity's tab badge and to this fragment's badge.
     */
    private void updateUnreadBadge(boolean logged) {
        if ( logged ) {
            MainTabActivity activity = (MainTabActivity) getActivity();
            int unreadNum = PrefsProvider.getInstance().getInt("unread_number_about_user_message", 0) + PrefsProvider.getInstance().getInt("unread_number_about_article_message", 0);
            activity.updateUnreadBadge(unreadNum);
            setUnreadCount(unreadNum);
        } else {
            // Both counters are zeroed in preferences first, so the re-read sum is 0 for both
            // badges.
            MainTabActivity activity = (MainTabActivity) getActivity();
            PrefsProvider.getInstance().putInt("unread_number_about_user_message", 0);
            PrefsProvider.getInstance().putInt("unread_number_about_article_message", 0);
            int unreadNum = PrefsProvider.getInstance().getInt("unread_number_about_user_message", 0) + PrefsProvider.getInstance().getInt("unread_number_about_article_message", 0);
            activity.updateUnreadBadge(unreadNum);
            setUnreadCount(unreadNum);
        }
    }

    /**
     * Stores the new balance on a freshly read cached user and saves it. It then refreshes the
     * balance, coupon and month-card texts and the reward level. The points text is left to
     * onBoundsLoaded.
     */
    private void onBalanceLoaded(BeanResult result) {
        if ( result.code == 1001 ) {
            walletEntry.setClickable(true);
            UniformBalance balance = (UniformBalance) result.bean;
            user = AppApplication.getInstance().dataCacheManager.getUser();
            user.setUniformBalance(balance);
            AppApplication.getInstance().dataCacheManager.setUser(user);

            setBalanceText(user.getUniformBalance().getFormatBalance());
            setCouponText(user.getUniformBalance().getCoupon_available());
            setMonthCardText(user.getUniformBalance().getMonthcard_available());
            showRewardLevel();

        }
    }

    private void hideRecommendEntry() {
        recommendEntry.setVisibility(View.GONE);
    }

    /**
     * With a login and a non-empty avatar URL, the avatar loads into avatarView with the default
     * personal drawable as the loader fallback. On success the same bitmap also becomes the header
     * background. The second half sets header visibility and the displayed name.
     */
    private void loadAvatar() {
        user = AppApplication.getInstance().dataCacheManager.getUser();
        if ( user.isLogin() && !StringUtils.isEmpty(user.getAvatar()) ) {
            ImageLoaderHelper.displayImageWithOptionsAndListener(user.getAvatar(), avatarView,
                    com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_default_personal),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            LogUtils.log("onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtils.log("onLoadingFailed");
                            // On failure the header falls back to the green colour with no
                            // overlay, the same look as the no-avatar branch.
                            avatarView.setImageDrawable(null);
                            avatarView.setBackgroundResource(R.drawable.pp_default_personal);
                            personalBgImage.setBackgroundColor(ResourceHelper.getColor(R.color.color_00BF70));
                            personalBgBackground.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            personalBgImage.setImageBitmap(loadedImage);
                            personalBgBackground.setVisibility(View.VISIBLE);
                            // Removing the background resource keeps the green colour from showing
                            // behind the loaded bitmap.
                            personalBgImage.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            LogUtils.log("onLoadingCancelled");
                        }
                    });
        }else{
            avatarView.setImageDrawable(null);
            avatarView.setBackgroundResource(R.drawable.pp_default_personal);
            personalBgImage.setBackgroundColor(ResourceHelper.getColor(R.color.color_00BF70));
            // Clearing the image here drops any bitmap left from an earlier login.
            personalBgImage.setImageResource(0);
            personalBgBackground.setVisibility(View.GONE);
        }

        if ( user.isLogin() ) {
            loginPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            levelIconView.setVisibility(View.VISIBLE);
            // Type 0 accounts fall back from nickname to mobile number; other types show only a
            // nickname. With no usable name the whole user-info row is hidden.
            if ( user.getType() == 0 ) {
                if ( !StringUtils.isEmpty(user.getNickname()) ) {
                    nameText.setText(user.getNickname());
                } else if ( !StringUtils.isEmpty(user.getMobile()) ) {
                    nameText.setText("" + user.getMobile());
                } else {
                    userInfoLayout.setVisibility(View.GONE);
                    nameText.setText("");
                }
            } else {
                if ( StringUtils.isEmpty(user.getNickname()) ) {
                    userInfoLayout.setVisibility(View.GONE);
                    nameText.setText("");
                } else {
                    nameText.setText(user.getNickname());
                }

            }

        } else {
            userInfoLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the right panel's space in the header layout.
            rightPanel.setVisibility(View.INVISIBLE);
            loginPanel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // initHeader runs first, before the inherited header views titleLayout, leftIcon,
        // titleText and rightIconButton are used below.
        initHeader();
        headerLayout = (RelativeLayout) findView(R.id.rl_head);
        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.transparent));
        leftIcon.setVisibility(View.GONE);


        // From KitKat on, the header is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            rlParams.setMargins(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
            headerLayout.setLayoutParams(rlParams);
        }

        titleText.setText("我的");
        rightIconButton.setVisibility(View.VISIBLE);
        int padding = ScreenUtils.dpToPx(getActivity(), 9.0F);
        rightIconButton.setPadding(padding, padding, padding, padding);
        rightIconButton.setImageResource(R.drawable.pp_msg_center_round_selector);


        personalBgLayout = (RelativeLayout) findView(R.id.rl_personalBg);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) personalBgLayout.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        layoutParams.width = screenWidth;
        // Background height keeps a 224:375 ratio to screen width. For example, 1080px wide gives
        // 1080*224/375 = 645.12, truncated to 645px.
        layoutParams.height = (int) (screenWidth*224/375f);
        personalBgLayout.setLayoutParams(layoutParams);

        personalBgImage = (ImageView) findView(R.id.iv_personalBg);
        personalBgBackground = (ImageView) findView(R.id.iv_personBg_background);

        loginPanel = (LinearLayout) findView(R.id.ll_login);

        rightPanel = (RelativeLayout) findView(R.id.rl_right);

        unreadBadge = (TextView) findView(R.id.tv_undread_num);

        levelIconView = (ImageView) findView(R.id.iv_levelIcon);

        avatarView = (RoundedImageView) findView(R.id.iv_avatar);

        nameText = (TextView) findView(R.id.tv_uName);

        userInfoLayout = (LinearLayout) findView(R.id.ll_user_info);

        levelText = (TextView) findView(R.id.tv_level);

        walletEntry = (RelativeLayout) findView(R.id.rl_wallet);
        recommendEntry = (RelativeLayout) findView(R.id.rl_recommend);

        walletMoneyText = (TextView) findView(R.id.tv_walletMoney);

        couponNumText = (TextView) findView(R.id.tv_couponNum);

        boundsNumText = (TextView) findView(R.id.tv_boundsNum);

        monthCardNumText = (TextView) findView(R.id.tv_monthCardNum);

        RelativeLayout rlMonthCard = (RelativeLayout) findView(R.id.rl_monthCard);
        // Each icon child is exempt from its RelativeLayout's gravity, so it keeps its own
        // position while the other children follow the gravity.
        rlMonthCard.setIgnoreGravity(R.id.iv_monthCardIcon);
        RelativeLayout rlBounds = (RelativeLayout) findView(R.id.rl_bounds);
        rlBounds.setIgnoreGravity(R.id.iv_boundsIcon);
        RelativeLayout rlCoupon = (RelativeLayout) findView(R.id.rl_coupon);
        rlCoupon.setIgnoreGravity(R.id.iv_couponIcon);

        couponMonthCardPanel = (LinearLayout) findView(R.id.ll_coupon_month_card);

        // Every figure starts hidden until refreshUserInfo fills it.
        setBalanceText("");
        setCouponText(-1);
        setBoundsText(-1);
        setMonthCardText(-1);

        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        // The recommend entry is shown only when cached base info has coupon settings with enabled
        // spread awards. Any missing level hides it.
        if ( baseInfo != null ) {
            if ( baseInfo.getCoupon_settings() != null &&
                    baseInfo.getCoupon_settings().getSpread_awards() != null &&
                    baseInfo.getCoupon_settings().getSpread_awards().isEnable() ) {
                recommendEntry.setVisibility(View.VISIBLE);
            } else {
                hideRecommendEntry();
            }
        } else {
            hideRecommendEntry();
        }

    }

    /**
     * Takes the reward level from the balance, not from the bounds object, and requires the
     * balance and its reward level to be present. The level icon loads with pp_level_1 as the
     * loader's default drawable.
     */
    private void showRewardLevel() {
        LogUtils.log("" + user.getUniformBalance().getReward_level().getIcon());
        levelText.setText("" + user.getUniformBalance().getReward_level().getName());
        ImageLoaderHelper.displayImageWithOptions(user.getUniformBalance().getReward_level().getIcon(),
                levelIconView,
                com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_level_1));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, once the host activity exists, and loadAvatar then sets the
        // initial header.
        initViews();
        loadAvatar();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results without data are ignored, so a screen closed without a result intent opens
        // nothing.
        if ( data == null ) {
            return;
        }

        // After 200 ms the screen matching the request code from onClick is opened. For example,
        // 2008 from the wallet entry opens WalletRchgActivity. The runnable runs on the thread
        // that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 2001:
                        startActivity(new Intent(getActivity(), MgrAccountActivity.class));
                        break;
                    case 2014:
                        startActivity(new Intent(getActivity(), BoundsActivity.class));
                        break;

                    case 2003:
                        startActivity(new Intent(getActivity(), ParkHistoryActivity.class));
                        break;

                    case 2007:
                        startActivity(new Intent(getActivity(), CarMgrActivity.class));
                        break;

                    case 2008:
                        startActivity(new Intent(getActivity(), WalletRchgActivity.class));
                        break;

                    case 2009:
                        startActivity(new Intent(getActivity(), InvoiceSelectionActivity.class));
                        break;

                    case 2006:
                        startActivity(new Intent(getActivity(), MsgCenterActivity.class));
                        break;

                    // Feedback result: with result code 1000 the returned intent is kept for the
                    // next feedback launch, and no screen is opened.
                    case 10002:
                        if(resultCode == 1000){
                            pendingIntent = data;
                        }
                        break;

                    case 2010:
                        startActivity(new Intent(getActivity(), CouponActivity.class));
                        break;

                    case 2016:
                        openParkingBaike();
                        break;

                    case 2011:
                        startActivity(new Intent(getActivity(), MyMonthCardActivity.class));
                        break;
                }
            }
        }, 200);
    }

    /**
     * Used by the collections entry and by the 2016 result. It sets the boolean extra ext_normal1
     * to true and launches through startActivityIfNetworkAvailable with request 2016.
     */
    private void openParkingBaike() {
        Intent intent = new Intent(getActivity(), ParkingBaikeActivity.class);
        intent.putExtra("ext_normal1", true);
        startActivityIfNetworkAvailable(intent, 2016);
    }

    public void onTabChanged(int tabId) {
        if ( tabId == R.id.rl_personal ) {
            refreshUserInfo();
        }
    }

    /**
     * -1 means no value and hides the count, but the text is still set. For example, -1 becomes
     * "-1分" and stays hidden. The coupon and month-card setters below follow the same rule.
     */
    public void setBoundsText(int num) {
        boundsNumText.setVisibility( num != -1 ? View.VISIBLE : View.GONE );
        boundsNumText.setText(num + "分");
    }

    public void setCouponText(int num) {
        couponNumText.setVisibility(num != -1 ? View.VISIBLE : View.GONE);
        couponNumText.setText(num + "张");
    }

    public void setMonthCardText(int num) {
        monthCardNumText.setVisibility( num != -1 ? View.VISIBLE : View.GONE );
        monthCardNumText.setText(num + "张");
    }

    /**
     * Counts above 99 show as 99+. Zero or negative counts hide the badge but keep its space.
     */
    public void setUnreadCount(int cnt) {
        if ( cnt > 0 ) {
            unreadBadge.setVisibility(View.VISIBLE);
            if ( cnt > 99 ) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText("" + cnt);
            }
        } else {
            unreadBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A blank string hides the amount while keeping its space. The currency prefix is always
     * added, so "12.50" shows as "¥ 12.50".
     */
    public void setBalanceText(String text) {
        walletMoneyText.setVisibility(StringUtils.isBlank(text) ? View.INVISIBLE : View.VISIBLE);
        walletMoneyText.setText("¥ " + text);
    }

    /**
     * Shared click handler, matched by view id. Every branch except login logs an analytics event.
     * Launches made with a request code are mapped back to the same screens by onActivityResult.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Every part of the header opens account management with request 2001.
            case R.id.rl_personalBg:
            case R.id.iv_avatar:
            case R.id.tv_uName:
            case R.id.rl_right:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineAccountManagement, AnalyticsEventKeys.mineMyAccount);
                intent.setClass(getActivity(), MgrAccountActivity.class);
                startActivityRequireLogin(intent, 2001);
                break;


            // login panel
            case R.id.btn_login:
                startActivity(((BaseActivity) getActivity()).buildLoginIntent());
                break;

            case R.id.rl_help:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineQuestions, AnalyticsEventKeys.mineFaq);
                // Default FAQ address, replaced by the cached base info's qa_url when that is
                // non-empty.
                String qaUrl = "http://app.parking.example/parking/1.0/index.php?option=com_coupon&view=usage";
                if(AppApplication.getInstance().dataCacheManager.baseInfo != null &&
                        !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getQa_url())){
                    qaUrl = AppApplication.getInstance().dataCacheManager.baseInfo.getQa_url();
                }
                ((BaseActivity) getActivity()).routeStrategy.openWithArg(qaUrl, "常见问题");
                break;

            case R.id.rl_feedback:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineFeedbacks, AnalyticsEventKeys.mineFeedbackOpinion);
                intent.setClass(getActivity(), FeedbackActivity.class);
                // Forwards the text kept from the previous feedback result, if there is one.
                if(pendingIntent != null){
                    intent.putExtra("ext_normal1",pendingIntent.getStringExtra("ext_normal1"));
                }
                startActivityForResult(intent, 10002);
                break;

            case R.id.rl_recommend:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.recommendToFriends, AnalyticsEventKeys.mineRecommendRewards);
                // Clears the stored RecomendCoupon flag before the recommend screen opens.
                PrefsProvider.getInstance().putBoolean("RecomendCoupon", false);
                startActivity(new Intent(getActivity(), RecommendActivity.class));
                break;

            case R.id.head_ibtn_right:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineMessageCenter, AnalyticsEventKeys.mineMessageCenterCn);
                startActivityRequireLogin(new Intent(getActivity(), MsgCenterActivity.class), 2006);
                break;

            case R.id.rl_wallet:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineMyWallet, AnalyticsEventKeys.mineMyWalletCn);
                intent.setClass(getActivity(), WalletRchgActivity.class);
                startActivityRequireLogin(intent, 2008);
                break;

            case R.id.rl_bounds:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.minePointsRank, AnalyticsEventKeys.mineMyPoints);
                startActivityIfNetworkAvailable(new Intent(getActivity(), BoundsActivity.class),
                        2014);
                break;

            case R.id.rl_parkHistory:
                // Park history, car management and invoice check the network before logging or
                // launching, and return early when it is unavailable.
                if ( !((BaseActivity) getActivity()).checkNetwork() ) {
                    return;
                }
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineParkPayHistories, AnalyticsEventKeys.mineParkingRecords);
                intent.setClass(getActivity(), ParkHistoryActivity.class);
                startActivityRequireLogin(intent, 2003);
                break;

            case R.id.ll_collections:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineMyCollections, AnalyticsEventKeys.mineMyFavorites);
                openParkingBaike();
                break;

            case R.id.ll_carMgr:
                if ( !((BaseActivity) getActivity()).checkNetwork() ) {
                    return;
                }
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineCars, AnalyticsEventKeys.mineMyCars);
                startActivityRequireLogin(new Intent(getActivity(), CarMgrActivity.class), 2007);
                break;

            case R.id.ll_invoice:
                if ( !((BaseActivity) getActivity()).checkNetwork() ) {
                    return;
                }
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineInvoiceSelectableRecords, AnalyticsEventKeys.mineRequestInvoice);
                startActivityRequireLogin(new Intent(getActivity(), InvoiceSelectionActivity.class), 2009);
                break;

            case R.id.rl_coupon:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineMyCoupons, AnalyticsEventKeys.mineParkingCoupons);
                startActivityIfNetworkAvailable(new Intent(getActivity(), CouponActivity.class), 2010);
                break;

            case R.id.rl_monthCard:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineMonthCards, AnalyticsEventKeys.mineMonthCardsCn);
                startActivityIfNetworkAvailable(new Intent(getActivity(), MyMonthCardActivity.class), 2011);
                break;

            case R.id.rl_more:
                AnalyticsLogger.logEvent(getActivity(), AnalyticsEventKeys.mineShowMore, AnalyticsEventKeys.mineMore);
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }
}
