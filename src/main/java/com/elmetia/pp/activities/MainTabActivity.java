/*
 * Hosts three tab fragments in fl_tab_content and switches between them by showing one and hiding
 * the others, never by replacing them. The tabs are built only after the app config request
 * returns, whatever its result. Permission results, QR scan results and clicks from the personal
 * layout are routed to the matching fragment. The activity also owns a timed click-blocking mask,
 * the unread badge, and a navigation fallback popup built from the base class's strategies.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.fragments.PersonalFragment;
import com.elmetia.pp.fragments.ServiceFragment;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Poi;

/**
 * 底部三个标签的首页：首页 MainFragment、服务 ServiceFragment、我的 PersonalFragment。
 * currentTabId 是当前标签按钮的 id（R.id.rl_main / rl_service / rl_personal）。
 */
public class MainTabActivity extends BaseActivityWithOrder implements View.OnClickListener {

    /**
     * Starts at the main tab, which matches the fragment that initTabs shows.
     */
    public int currentTabId = R.id.rl_main;

    private MainFragment mainFragment;
    private ServiceFragment serviceFragment;
    private PersonalFragment personalFragment;

    private TextView unreadBadge;
    private View preventCorruptView;
    private Handler maskHandler = new Handler();
    /**
     * Hides the mask; it is posted with a delay by showPreventCorruptMask.
     */
    private Runnable hideMaskRunnable = new Runnable() {
        @Override
        public void run() {
            preventCorruptView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_tab);
        setPageTag("MainTabActivity");
        // navigateToPoi later uses popStrategy and parkingStrategy from the base class.
        initPopStrategy();
        initParkingStrategy();

        unreadBadge = (TextView) findViewById(R.id.tv_unread_badge);
        preventCorruptView = findViewById(R.id.view_prevent_currupt);
        // 标签页建立时读取应用配置，故先取配置（同 MainActivity 的 fetchHomeConfig），无论结果都建标签页
        NetHelper.create(this).getAppConfig(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                // The base config is loaded before the tabs are built.
                AppApplication.getInstance().dataCacheManager.loadBaseConfig(MainTabActivity.this);
                initTabs();
            }
        });
    }

    private void initTabs() {
        // Tab listeners are registered only here, so tab clicks reach onClick only after the three
        // fragments exist.
        findViewById(R.id.rl_main).setOnClickListener(this);
        findViewById(R.id.rl_service).setOnClickListener(this);
        findViewById(R.id.rl_personal).setOnClickListener(this);

        // After recreation the FragmentManager restores tagged fragments; they are reused when all
        // three are found, otherwise three new ones are added.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("tab_main");
        serviceFragment = (ServiceFragment) getSupportFragmentManager().findFragmentByTag("tab_service");
        personalFragment = (PersonalFragment) getSupportFragmentManager().findFragmentByTag("tab_personal");
        if (mainFragment == null || serviceFragment == null || personalFragment == null) {
            mainFragment = new MainFragment();
            serviceFragment = new ServiceFragment();
            personalFragment = new PersonalFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_tab_content, mainFragment, "tab_main")
                    .add(R.id.fl_tab_content, serviceFragment, "tab_service")
                    .add(R.id.fl_tab_content, personalFragment, "tab_personal")
                    .hide(serviceFragment)
                    .hide(personalFragment)
                    .commitNowAllowingStateLoss();
        } else {
            // Restored fragments are reset to the main tab, which matches currentTabId.
            getSupportFragmentManager().beginTransaction()
                    .show(mainFragment)
                    .hide(serviceFragment)
                    .hide(personalFragment)
                    .commitNowAllowingStateLoss();
        }
        findViewById(R.id.rl_main).setSelected(true);
        // 首页标签的附近停车场要定位：申请权限，都已授予后由首页标签开始定位（路由 8、2）
        ImagePicker.getInstance().requestAllPermissions(this, mainFragment.actionListener);
    }

    /**
     * 权限申请的结果：全部权限的结果再申请一次，其余交给首页标签（定位、拍照、扫码）。
     */
    @Override
    public void onRouteResult(int route, boolean success) {
        if (route == 8) {
            ImagePicker.getInstance().requestAllPermissions(this, mainFragment.actionListener);
        } else {
            mainFragment.onPermissionResult(route, success);
        }
    }

    /**
     * 切换标签；“我的”页布局里以 android:onClick 声明的点击也到这里，转给 PersonalFragment。
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.rl_main && id != R.id.rl_service && id != R.id.rl_personal) {
            personalFragment.onClick(v);
        } else if (id != currentTabId) {
            selectTab(id);
            // All three fragments are told the new tab id after selectTab has already updated
            // visibility.
            mainFragment.onMainTabChanged(id);
            serviceFragment.onTabChanged(id);
            personalFragment.onTabChanged(id);
        }
    }

    private void selectTab(int tabId) {
        currentTabId = tabId;
        // Any id other than the service or personal tab maps to the main fragment.
        Fragment shown = tabId == R.id.rl_service ? serviceFragment
                : tabId == R.id.rl_personal ? personalFragment : mainFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{mainFragment, serviceFragment, personalFragment}) {
            if (fragment == shown) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the show and hide at once, before the buttons' selected states update.
        transaction.commitNow();
        findViewById(R.id.rl_main).setSelected(tabId == R.id.rl_main);
        findViewById(R.id.rl_service).setSelected(tabId == R.id.rl_service);
        findViewById(R.id.rl_personal).setSelected(tabId == R.id.rl_personal);
    }

    /**
     * 显示一层拦截点击的遮罩，millis 毫秒后隐藏，防止连续点击。
     */
    public void showPreventCorruptMask(int millis) {
        preventCorruptView.setVisibility(View.VISIBLE);
        // Removing the pending hide first means a new call restarts the timer; showing for 500 ms,
        // then calling again with 500 ms after 300 ms, hides it at 800 ms.
        maskHandler.removeCallbacks(hideMaskRunnable);
        maskHandler.postDelayed(hideMaskRunnable, millis);
    }

    //“我的”标签上的未读消息数，0 时隐藏
    public void updateUnreadBadge(int count) {
        // The count is written even when it is 0, but the badge is hidden in that case.
        unreadBadge.setText(String.valueOf(count));
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    //扫码支付，结果由首页标签的 onActivityResult(1001) 处理
    public void openQrScanner() {
        Intent intent = new Intent(this, QRScanActivity.class);
        intent.putExtra("ext_normal1", 1);
        // Started from mainFragment so the fragment, not this activity, receives the result.
        mainFragment.startActivityForResult(intent, 1001);
    }

    public void navigateToPoi(Poi poi) {
        // When startNavigation returns false, a popup of items from buildPopItems is shown, and
        // navTypeClickListener handles the choice.
        if (!parkingStrategy.startNavigation(poi.getLatLng(), poi.getName())) {
            popStrategy.showPopup(findViewById(R.id.rl_main_tab), findViewById(R.id.rl_hidden),
                    parkingStrategy.buildPopItems("导航到 " + poi.getName() + " 的入口"), parkingStrategy.navTypeClickListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hide so the runnable does not touch the view after destroy.
        maskHandler.removeCallbacks(hideMaskRunnable);
    }
}
