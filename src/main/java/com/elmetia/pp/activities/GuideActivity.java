/*
 * Runs a three-page swipe-through introduction, then leaves either for MainActivity or by simply
 * finishing. onCreate wires the pager, the three indicator dots and the skip view, then builds the
 * pages in initPages. While the "first_in" preference is empty it shows a privacy dialog. The page
 * listener keeps the dots in step with the pager and calls enterMain when the user drags on the
 * last page without leaving it. The skip view and viewClick lead to the same enterMain.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmetia.pp.strategies.PrivacyDialog;
import com.elmetia.pp.R;
import com.elmetia.pp.prefs.PrefsProvider;
import com.dradaza.adapters.ImagePagerAdapter;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ImagePagerAdapter pagerAdapter;
    private List<View> pageViews;

    /**
     * Filled in onCreate in pager order, so index i here is the dot for page i.
     */
    private List<ImageView> dotViews = new ArrayList<ImageView>();

    private ImageView firstDot, secondDot, thirdDot;

    private TextView goMainView;
    private LinearLayout dotsLayout;

    private boolean firstStart = true;//true表示第一次进入应用，进入首页；false则直接关闭

    private ViewPager viewPager;

    /**
     * Tracks one gesture: isScroll is cleared at each drag start and set once the pager settles,
     * so an IDLE right after a drag with no settling means the drag did not change the page.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        boolean isScroll = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            //在最后一页拖动且没有发生滑动时进入首页
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isScroll = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // Example: on the last page (index 2 of 3) the user pulls left; the pager goes
                    // DRAGGING then IDLE with no SETTLING, isScroll is still false and enterMain
                    // runs. A swipe back from page 2 passes through SETTLING and does not.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isScroll) {
                        enterMain();
                    }
                    // Set after the check so a later IDLE without a fresh drag cannot call
                    // enterMain again.
                    isScroll = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScroll = true;
                    break;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
            onPageChanged(position);

            // With three pages, index 2 is the last one, where the dots and the skip view are
            // hidden.
            if (position >= 2) {
                dotsLayout.setVisibility(View.GONE);
                goMainView.setVisibility(TextView.GONE);
            } else {
                goMainView.setVisibility(TextView.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
            }
        }

        public void onPageChanged(int position) {

        }
    };

    /**
     * Each page layout must place iv_01 inside a LinearLayout, since its layout params are cast to
     * LinearLayout.LayoutParams before resizing.
     */
    private void initPages() {
        LayoutInflater lf = LayoutInflater.from(this);

        View view = lf.inflate(R.layout.item_pp_guide_1, null);

        ImageView iv01 = (ImageView) view.findViewById(R.id.iv_01);
        ImageView iv02 = (ImageView) view.findViewById(R.id.iv_02);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv01.getLayoutParams();
        //870*960
        int width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 45) * 2;
        // Keeps the 870:960 ratio with integer math; e.g. a 1080 px screen at density 3 gives
        // width 1080 - 135*2 = 810 and height 810*960/870 = 893.
        int height = width * 960 / 870;
        params.width = width;
        params.height = height;
        iv01.setLayoutParams(params);

        pageViews.add(view);

        view = lf.inflate(R.layout.item_pp_guide_2, null);

        iv01 = (ImageView) view.findViewById(R.id.iv_01);
        iv02 = (ImageView) view.findViewById(R.id.iv_02);

        params = (LinearLayout.LayoutParams) iv01.getLayoutParams();
        params.width = width;
        params.height = height;
        iv01.setLayoutParams(params);
        pageViews.add(view);

        view = lf.inflate(R.layout.item_pp_guide_3, null);

        iv01 = (ImageView) view.findViewById(R.id.iv_01);
        iv02 = (ImageView) view.findViewById(R.id.iv_02);

        params = (LinearLayout.LayoutParams) iv01.getLayoutParams();
        params.width = width;
        params.height = height;
        iv01.setLayoutParams(params);
        pageViews.add(view);

        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.setPages(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Disables the dot at index i and enables the rest; an index outside 0..2 leaves every dot
     * enabled.
     */
    private void selectDot(int i) {
        for (int j = 0; j < dotViews.size(); j++) {
            if (j == i) {
                dotViews.get(j).setEnabled(false);
            } else {
                dotViews.get(j).setEnabled(true);
            }
        }
    }

    /**
     * firstStart decides the exit: on a first launch it stores "first_start_app_new" as false and
     * opens MainActivity, otherwise it only finishes back to the caller.
     */
    private void enterMain() {
        if (firstStart) {
            PrefsProvider.getInstance().putBoolean("first_start_app_new", false);
            startIntent(new Intent(this, MainActivity.class), true);
        } else {
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_main:
                enterMain();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.color_F2F9FC;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        setPageTag("GuideActivity");

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dot);

        goMainView = (TextView) findViewById(R.id.tv_go_main);

        Intent intent = getIntent();
        // Callers that omit the "ext_normal1" extra get the first-launch behaviour.
        firstStart = intent.getBooleanExtra("ext_normal1", true);
        viewPager = (ViewPager) findViewById(R.id.guide_pager);

        viewPager.setOnPageChangeListener(pageListener);

        pageViews = new ArrayList<View>();

        firstDot = (ImageView) findViewById(R.id.iv_firstDot);
        secondDot = (ImageView) findViewById(R.id.iv_secondDot);
        thirdDot = (ImageView) findViewById(R.id.iv_thirdDot);

        dotViews.add(firstDot);
        dotViews.add(secondDot);
        dotViews.add(thirdDot);

        // Needs viewPager, pageViews and the listener to be set above; selectDot(0) then marks the
        // dot for the starting page.
        initPages();

        selectDot(0);

        String firstIn = PrefsProvider.getInstance().getString("first_in", "");

        if (StringUtils.isEmpty(firstIn)) {
            // The first callback closes the guide; the second stores "first_in" so the dialog is
            // skipped on later launches.
            new PrivacyDialog(this).show("感谢您信任并使用PP停车\nPP停车非常重视您的隐私保护和个人信息保护。在您使用PP停车提供的服务前，请务必认真阅读《PP停车用户协议》及《PP停车隐私权政策》全部条款，您同意并接受全部协议条款及政策后方可使用PP停车提供的服务。\n我们一如既往以用户至上的服务态度，采取行业领先的安全防护措施来保护您在使用PP停车服务的安全性。我们会根据您使用服务的具体功能收集使用信息（可能会涉及地理位置用于导航、设备用于界面适配、相册用于停车场找车等信息以提供相关服务）。未经您授权PP停车不会向任何第三方提供您的信息。\n您可以阅读完整版的《PP停车用户协议》及《PP停车隐私权政策》进行了解。\n",
                    (View v) -> {
                        finish();
                    },
                    (View v) -> {
                        PrefsProvider.getInstance().putString("first_in", "1");
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void viewClick(View v) {
        enterMain();
    }

}
