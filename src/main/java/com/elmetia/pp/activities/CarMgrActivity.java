/*
 * Manages the user's registered cars: it lists them, deletes one by swipe or edit mode, and
 * switches password-free postpaid parking on or off per car. loadCars fetches the list, mirrors it
 * into the cached user and hands it to showCars, which picks between the empty "add car" layout
 * and the list. Edit state lives in the header right text's tag (MODE_NORMAL or MODE_EDIT), and
 * toggleEditMode, showCars, deleteCar and the swipe menu listener all read or write that tag.
 * setupSwipeMenu stores a listener in a static field on SwipeMenuListView, and onDestroy clears it
 * only while it is still this instance's. Broadcast actions and activity results also trigger
 * loadCars, so the list reloads after cars change elsewhere.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.CarAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.prefs.PrefsProvider;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CarMgrActivity extends BaseActivity {
    // 页面状态
    public static final Integer MODE_NORMAL = 1;
    public static final Integer MODE_EDIT = 2;

    private RelativeLayout rootLayout;
    private LinearLayout addCarLayout;
    private LinearLayout carListLayout;
    private TextView promptText;

    private RelativeLayout addCarRow;

    private SwipeMenuListView carListView;

    private CarAdapter carAdapter;

    private SwipeMenuListView.OnMenuStateListener menuStateListener;

    private void initView() {
        initHeader();

        titleText.setText(getResources().getString(R.string.pp_cm_title));
        rightText.setVisibility(View.VISIBLE);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_container);
        addCarLayout = (LinearLayout) findViewById(R.id.ll_addCar);
        promptText = (TextView) findViewById(R.id.tv_prompt);

        addCarRow = (RelativeLayout) findViewById(R.id.rl_addCar1);

        carListLayout = (LinearLayout) findViewById(R.id.ll_carMgr);
        carListView = (SwipeMenuListView) findViewById(R.id.lv_cars);

        // Plates cannot be edited in place; tapping a row only tells the user to delete and re-add
        // the car.
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToastText("如需更改车牌，请删除车辆后重新添加");
            }
        });

        // 初始化左滑删除
        setupSwipeMenu();

        // The adapter is attached to the list later, in showCars, once there is at least one car.
        carAdapter = new CarAdapter(this, R.layout.act_carmgr_item);
    }

    private void deleteCar(final String plateNumber) {
        // This loading indicator is dismissed by loadCars on success, or by the failure branch
        // below.
        showLoading(R.string.wait);
        NetHelper.create(this).deleteCar(plateNumber, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    // Broadcasts action 108 so other screens learn that a car was removed.
                    sendAction(108);// 车辆删除
                    rightText.setVisibility(View.GONE);
                    rightText.setTag(MODE_NORMAL);// 切换成非编辑模式

                    // The parking entry for the plate and the car itself are dropped from the
                    // local cache and the user is saved, so the cache matches the server before
                    // the list is reloaded.
                    AppApplication.getInstance().dataCacheManager.removeParkByPlate(plateNumber);
                    AppApplication.getInstance().dataCacheManager.getUser().removeCarByPlate(plateNumber);
                    AppApplication.getInstance().dataCacheManager.saveUser();

                    showToastText("删除成功");
                    // Reloading the list rebuilds the edit button and tag through showCars, which
                    // undoes the hiding done above when cars remain.
                    loadCars();
                } else {
                    // 删除车辆失败
                    dismissLoading();
                    if (handleResultError(result, false))
                        showToastText(result.message);
                }
            }
        });
    }

    private void loadCars() {
        NetHelper.create(this).getUserCars(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                dismissLoading();
                if (1001 == result.code) {
                    // The "addCarSuccess" flag is reset whenever the server returns a list,
                    // whether full or empty.
                    PrefsProvider.getInstance().putBoolean("addCarSuccess", false);
                    List<Car> carList = (List<Car>) result.bean;
                    AppApplication.getInstance().dataCacheManager.getUser().setCar_list(carList);
                    AppApplication.getInstance().dataCacheManager.saveUser();
                    showCars(carList);
                } else if (1002 == result.code) {
                    PrefsProvider.getInstance().putBoolean("addCarSuccess", false);
                    AppApplication.getInstance().dataCacheManager.getUser().setCar_list(new ArrayList<Car>());
                    AppApplication.getInstance().dataCacheManager.saveUser();
                    showCars(new ArrayList<Car>());
                } else {
                    // 加载车辆列表失败
                    showCars(new ArrayList<Car>());
                    if (handleResultError(result, false))
                        showToastText(result.message);
                }
            }
        });
    }

    /**
     * 切换车辆免密状态
     *
     * @param car
     *            车辆
     * @param postpaid
     *            true：开启，false：关闭
     */
    private void toggleParkingSwitch(final Car car, final boolean postpaid) {
        // Turning postpaid on first checks the credit balance for "car:parking:postpaid". Turning
        // it off goes straight to the update.
        if (postpaid) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCarsAutoPay, AnalyticsEventKeys.mineVehicleAutoPay);
            showLoading(R.string.wait);
            NetHelper.create(this).getCreditsBalance("car:parking:postpaid", new BeanCallback() {
                @Override
                public void onBeanResult(BeanResult result) {
                    switch (result.code) {
                        case 1001:
                            // Passes false for showLoading because the indicator shown before the
                            // balance check is still up; updateParkingState dismisses it.
                            updateParkingState(car.getPlate(), true, false);
                            break;

                        // Code 1403 keeps the switch unchanged and offers to open the withholding
                        // channel screen to bind a third-party payment.
                        case 1403:
                            dismissLoading();
                            dialogStrategy.showFeedbackDialog(getString(R.string.pp_cm_bind_alipay_prompt), R.string.pp_cancel,
                                    R.string.pp_bind_third_pay, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startIntent(new Intent(CarMgrActivity.this, WithholdingChannelActivity.class), false);
                                        }
                                    });
                            break;

                        default:
                            dismissLoading();
                            if (handleResultError(result, false))
                                showToastText(result.message);
                            break;
                    }
                }
            });

        } else {
            updateParkingState(car.getPlate(), false, true);
        }
    }

    /**
     * 将车辆信息添加到list中
     *
     * @param list 车辆列表
     */
    private void showCars(List<Car> list) {
        // With no cars the edit button, list and add-car row are hidden, and only the large
        // add-car layout shows on a white background.
        if (CollectionUtils.isEmpty(list)) {
            // 没有车辆列表，显示空记录。隐藏右侧编辑按钮
            rightText.setVisibility(View.GONE);
            carListLayout.setVisibility(View.GONE);

            addCarRow.setVisibility(View.GONE);
            addCarLayout.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            return;
        }
        rootLayout.setBackgroundColor(getResources().getColor(R.color.pp_page_bg));

        // Fewer than three cars shows the add-car row; three or more hides it and shows the prompt
        // text instead. For example, 2 cars show the row and 3 show the prompt.
        addCarRow.setVisibility(list.size() < 3 ? View.VISIBLE : View.GONE);
        promptText.setVisibility(list.size() < 3 ? View.GONE : View.VISIBLE);

        if (!CollectionUtils.isEmpty(list)) {
            rightText.setVisibility(View.VISIBLE);
            // Each rebuild resets the tag to normal mode, so a reload always leaves edit mode.
            rightText.setTag(MODE_NORMAL);
            rightText.setText("编辑");
            addCarLayout.setVisibility(View.GONE);

            // 设置列表
            carListLayout.setVisibility(View.VISIBLE);
            // The adapter is re-attached on every call before its items are replaced.
            carListView.setAdapter(carAdapter);
            carAdapter.replaceItems(list);
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Edit mode hides the per-row delete buttons and shows "edit"; normal mode shows them and
        // changes the label to "finish".
        if (rightText.getTag().equals(MODE_EDIT)) {
            rightText.setTag(MODE_NORMAL);
            carAdapter.hideDeleteButtons();
            rightText.setText(getString(R.string.pp_edit));

        } else {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCarsEdit, AnalyticsEventKeys.mineVehicleEdit);

            rightText.setTag(MODE_EDIT);
            carAdapter.showDeleteButtons();
            rightText.setText(getString(R.string.pp_finish));
        }
    }

    /**
     * 初始化左滑删除菜单
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                LogUtils.debug("menu create...");
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.red);// 背景
                // A 90dp width is converted to pixels for the current screen density.
                deleteItem.setWidth(ScreenUtils.dip2px(CarMgrActivity.this, 90.0F));// 宽度
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);// 文字大小
                deleteItem.setTitleColor(Color.WHITE);// 文字颜色
                menu.addMenuItem(deleteItem);
            }
        };
        carListView.setMenuCreator(creator); // 设置左滑删除菜单

        // 添加菜单项点击监听
        carListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swiped row's position indexes the adapter directly to find the car whose
                // plate is deleted.
                Car car = (Car) carAdapter.getItem(position);
                deleteCar(car.getPlate());
                return false;
            }
        });

        // Opening or closing a swipe menu keeps the header button's tag and label in step with the
        // menu, the same as toggling edit mode.
        menuStateListener = new SwipeMenuListView.OnMenuStateListener() {
            @Override
            public void onMenuClose() {
                rightText.setTag(MODE_NORMAL);
                rightText.setText(getString(R.string.pp_edit));
            }

            @Override
            public void onMenuOpen() {
                rightText.setTag(MODE_EDIT);
                rightText.setText(getString(R.string.pp_finish));
            }
        };
        // The listener goes into a static field shared by every SwipeMenuListView, so it is held
        // beyond this list and is cleared in onDestroy.
        SwipeMenuListView.menuStateListener = menuStateListener;
    }

    /**
     * 修改车辆收费状态，转发到服务器
     *
     */
    private void updateParkingState(final String plate, final boolean postpaid, boolean showLoading) {
        if (showLoading) {
            showLoading(R.string.wait);
        }
        // Postpaid travels as a short: 1 for on, 0 for off. The adapter row is updated with the
        // same value only after the server confirms.
        NetHelper.create(this).postpaidCar(plate, (postpaid) ? (short) 1 : (short) 0,
                new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult result) {
                        dismissLoading();

                        if (result.code == 1001) {
                            carAdapter.updatePostpaid(plate, (postpaid) ? (short) 1
                                    : (short) 0);
                        } else {
                            showToastText(result.message);
                        }
                    }
                });
    }

    @Override
    public void handleAction(final int actionCode, final Intent intent) {
        super.handleAction(actionCode, intent);

        // Actions without an intent are ignored. Action 614 reloads only while this screen is at
        // the top of the activity stack, and 801 and 1106 reload regardless.
        if (intent != null) {
            if (actionCode == 614) {
                if (CarMgrActivity.this == ActivityStack.getInstance().getTopActivity()) {
                    loadCars();
                }
            } else if (actionCode == 801) {
                loadCars();
            } else if (actionCode == 1106) {
                loadCars();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2001 (add car or withholding channel) or 1002 returning result 1000 reloads the
        // list.
        if (requestCode == 2001 || requestCode == 1002) {
            if (resultCode == 1000) {
                loadCars();
            }
        }
    }

    /**
     * 按钮点击事件回调
     *
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_addCar1:
            case R.id.rl_addCar: // 添加车辆
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCarsAddCar, AnalyticsEventKeys.mineVehicleAddCar);

                Intent intent = new Intent(this, AddCarActivity.class);
                intent.putExtra("ext_normal1", "CarMgrActivity");
                startActivityForResult(intent, 2001);
                break;

            case R.id.head_txt_right: // 编辑按钮，切换模式
                // Any open swipe menu and the delete buttons are closed before toggling, so only
                // one delete control is ever showing.
                carListView.smoothCloseMenu();
                carAdapter.hideDeleteButtons();
                toggleEditMode();
                break;

            case R.id.rl_delete: // 点击删除行按钮
                // Delete buttons are hidden first, and after a 300ms delay the swipe menu opens
                // for the row whose position is stored in the clicked view's tag.
                carAdapter.hideDeleteButtons();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        carListView.smoothOpenMenu((Integer) view.getTag());
                    }
                }, 300);
                break;

            case R.id.update_switch: // 更改免密支付状态
                // A selected switch means postpaid is currently on, so the call asks to turn it
                // off, and an unselected switch asks to turn it on.
                toggleParkingSwitch((Car) view.getTag(), view.isSelected() ? false : true);
                break;

            case R.id.rl_setting: // 免密支付通道设置
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCarsPaySetting, AnalyticsEventKeys.myCarsPaymentSettings);

                startIntentForLogin(new Intent(this, WithholdingChannelActivity.class), 2001);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_carmgr);
        setPageTag("CarMgrActivity");
        initDialogStrategy();
        // With this false, the screen stays open after a login triggered from here instead of
        // finishing.
        finishAfterLogin = false;// 登录后，不执行finish
        initView();

        // 加载车辆列表
        showLoading(R.string.wait);
        loadCars();
    }

    @Override
    protected void onDestroy() {
        // The static listener is cleared only if it is still this instance's, so a newer
        // CarMgrActivity's listener is not removed.
        if (SwipeMenuListView.menuStateListener == menuStateListener) {
            SwipeMenuListView.menuStateListener = null;
        }
        super.onDestroy();
    }

}
