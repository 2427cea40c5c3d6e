/*
 * Main screen that shows weather, a parking countdown and the saved car position, and routes taps
 * to the parking, payment and car-finder screens. Weather comes first from the JSON cached under
 * "Weather", then from a network request once a location event supplies coordinates; each
 * successful reply is cached again and clears needLocation so later location events and broadcasts
 * stop refetching. The countdown runs only while the "IsCountDown" flag is set and the user is
 * logged in: it is checked on every resume and on action 1105, and a CountDownTimerTask redraws
 * it. onResume also reads "FindCarType" into carType, which picks both the car card that is shown
 * and the screen a tap on it opens.
 */
package com.elmetia.pp.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import lib.date.util.DateUtils;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.support.LocationEvent;
import com.elmetia.pp.storage.PrefStore;
import com.elmetia.pp.helpers.BusHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ScreenHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.LocationWeather;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.services.UpdateService;
import com.elmetia.pp.views.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
    
    private ImageView skyIcon;
    private TextView airQualityText;
    private TextView limitText;
    
    private TextView temperatureText;
    private TextView skyText;
    private TextView dateText;
    private TextView cityText;
    
    private RelativeLayout payLayout;
    private RelativeLayout findCarLayout;
    private ImageView carIcon;
    private TextView carTitle;
    private TextView carLocationText;
    private TextView photoTitle;
    private ImageView carLocationIcon;
    private RelativeLayout carPhotoLayout;
    private RoundAngleImageView carPhotoImage;
    
    /**
     * Countdown banner, which is both the clickable area for payment and the container hidden by
     * hideCountDown.
     */
    RelativeLayout countDownLayout;
    TextView countDownTime;
    TextView countDownLabel;
    /**
     * Only one timer is kept; every new start or hide cancels the previous one first.
     */
    CountDownTimerTask countDownTimer;
    
    /**
     * Stays true until a weather request succeeds; onLocationEvent and action 1105 only fetch
     * while it is true.
     */
    boolean needLocation = true;
    /**
     * Raw weather JSON read from preferences in onCreate; an empty string means nothing is cached.
     */
    private String cachedWeather;
    LocationWeather weather;
    private BDLocation location;
    /**
     * Value of "FindCarType" read on each resume; 1 and 2 show the text position card, 3 shows the
     * photo card, anything else shows the record prompt.
     */
    private int carType;
    
    /**
     * Limits the update check to the first resume of this activity instance.
     */
    private boolean firstResume = true;
    
    // Shows the remaining time as "mm分ss秒"
    void showRemainingTime(long millis) {
        // Digits are built one by one to zero-pad. Example: 125000 ms gives 125 s, so 2 minutes
        // and 5 seconds, printed as "02分05秒"; 100 minutes or more print three minute digits.
        int totalSeconds = (int) (millis / 1000L);
        countDownTime.setText(new StringBuilder().append(totalSeconds / 60 / 10).append(totalSeconds / 60 % 10)
                .append("分").append(totalSeconds % 60 / 10).append(totalSeconds % 60 % 10)
                .append("秒").toString());
    }
    
    void onRemainingResult(NetResult result) {
        try {
            // Code 1001 with a body carries the remaining time in seconds. The stored flag follows
            // it, so a later resume only asks again while time is left.
            if (result.code == 1001 && !StringUtils.isEmpty(result.result)) {
                countDownLabel.setText(getString(R.string.count_down_remaining));
                long remaining = new JSONObject(result.result).getLong("remaining");
                PrefStore.getInstance().putBoolean("IsCountDown", remaining > 0L);
                if (remaining <= 0L) {
                    hideCountDown();
                } else {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Seconds are turned into milliseconds for the timer, e.g. 90 becomes 90000.
                    countDownTimer = new CountDownTimerTask(this, remaining * 1000L);
                    countDownTimer.start();
                }
            } else if (result.code == 1002) {
                PrefStore.getInstance().putBoolean("IsCountDown", false);
                hideCountDown();
            } else if (result.code != 1401 && result.code != 401) {
                countDownLabel.setText(getString(R.string.count_down_failed));
                hideCountDown();
            } else {
                // Session is no longer valid
                AppApplication.getInstance().clearUser();
                ToastHelper.showToast(this, getString(R.string.login_expired));
                hideCountDown();
            }
        } catch (JSONException e) {
            // On a bad body the label is already changed, but the flag, the banner and any running
            // timer stay as they were.
            e.printStackTrace();
        }
    }
    
    void onWeatherResult(NetResult result) {
        if (result.code == 1001) {
            // The raw JSON is cached so the next onCreate can draw weather before any location
            // arrives.
            PrefStore.getInstance().putString("Weather", result.result);
            weather = gson.fromJson(result.result, LocationWeather.class);
            updateWeatherViews();
            // Stops onLocationEvent and action 1105 from requesting weather again for this
            // activity instance.
            needLocation = false;
        }
    }
    
    private void checkCountDown() {
        // Both conditions are needed; a logged-out user never sees the banner even if the flag is
        // still set.
        if (PrefStore.getInstance().getBoolean("IsCountDown", false) &&
                AppApplication.getInstance().getUser().isLogin()) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownLabel.setText(getString(R.string.count_down_title));
            // The identifier under "ChinaRoad" is sent with the request; if it is blank there is
            // nothing to ask for and the banner is hidden.
            String flightNo = PrefStore.getInstance().getString("ChinaRoad", "");
            if (!StringUtils.isBlank(flightNo)) {
                NetHelper.getRemainingTime(flightNo, new RoadCallback(this));
            } else {
                hideCountDown();
            }
        } else {
            hideCountDown();
        }
    }
    
    final void hideCountDown() {
        // The slide-out animation plays only when the banner is showing, so repeated calls do not
        // replay it.
        if (countDownLayout.getVisibility() == View.VISIBLE) {
            countDownLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_out_top));
            countDownLayout.setVisibility(View.GONE);
        }
        // The timer is cancelled even when the banner was already gone, so no tick arrives after a
        // hide.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    final void updateWeatherViews() {
        try {
            // Every object that is used below must be present, or nothing is drawn and the
            // previous text stays.
            if (weather != null && weather.getWeather() != null && 
                    weather.getLocation() != null && 
                    weather.getWeather().getCurrent() != null && 
                    weather.getVehicle_limits() != null) {
            // The "C" is stripped from the temperature and a degree sign added, e.g. "25C" becomes
            // "25°".
            temperatureText.setText(
                    new StringBuilder().append(weather.getWeather().getCurrent().getTemperature().replaceAll("C", "")).append("°").toString());
            skyText.setText(weather.getWeather().getCurrent().getSky_text());
            // The day text is joined into the date pattern itself after "MM月dd日 ", so it passes
            // through DateUtils.format with the date.
            dateText.setText(
                    DateUtils.format(weather.getWeather().getCurrent().getDate(), "MM月dd日 " + weather.getWeather().getCurrent().getDay())
                    );
            cityText.setText(new StringBuilder().append(weather.getLocation().getCity()).
                    append(" ").append(weather.getWeather().getCurrent().getLow()).append("~").
                    append(weather.getWeather().getCurrent().getHigh()).append("°C").toString());
            // Builds "value <font color=...>label</font>" so that only the air quality label is
            // drawn in the server-given colour.
            Spanned spanned = Html.fromHtml(new StringBuilder(String.valueOf(weather.getWeather().getCurrent().getAir_quality())).
                    append(" <font color=\"").append(weather.getWeather().getCurrent().getAir_quality_color()).append("\">").
                    append(weather.getWeather().getCurrent().getAir_quality_text()).append("</font>").toString());
            airQualityText.setText(spanned);
            String icon = weather.getWeather().getCurrent().getSky_icon();
            ImageLoader.getInstance().displayImage(icon, skyIcon, ImageLoaderHelper.getInstance().getDefaultOptions(),
                    ImageLoaderHelper.getInstance());
            LogUtils.info(weather.getVehicle_limits().getVehicleLimitsInfo().toString());
            limitText.setText(weather.getVehicle_limits().getToday_text());
            }
        } catch (Exception e) {
            // Any failure while drawing clears the cached weather, so a broken cache is not parsed
            // again in the next onCreate.
            PrefStore.getInstance().putString("Weather", "");
        }
        
    }
    
    private void fetchWeather() {
        // Sends the position as "latitude,longitude", e.g. "39.9,116.4"; location must already be
        // set by onLocationEvent.
        NetHelper.getWeather("zh-CN", new StringBuilder().append(location.getLatitude()).append(",").
                append(location.getLongitude()).toString(), new WeatherCallback(this));
    }
    
    @Override
    public final void onActionReceived(int action, Intent intent) {
        super.onActionReceived(action, intent);
        switch (action) {
            case 1105:
                // Retries weather only when none is shown, a position is known and no request has
                // succeeded yet; the countdown is checked again either way.
                if (weather == null && location != null && needLocation) {
                    fetchWeather();
                }
                checkCountDown();
                break;
            default:
                break;
        }
    }
    
    protected final void handleUpdateInfo(byte[] bytes) {
        // Null or empty bytes mean the request failed, which is reported as a network error.
        if (bytes != null && bytes.length > 0) {
            LogUtils.d(new String(bytes));
            Gson gson = new Gson();
            // The parsed update is kept on the application object so other code can reach it after
            // this dialog.
            AppApplication.getInstance().update = gson.fromJson(new String(bytes), Update.class);
            if (AppApplication.getInstance().update.needUpdate()) {
                Update update = AppApplication.getInstance().update;
                // Dialog text is the release note, a blank line, then the new-version label
                // followed by the version.
                String message = new StringBuilder(String.valueOf(update.getNote())).append("\n\n").
                        append(getString(R.string.upgrade_new_version)).append(update.getVer()).toString();
                new ConfirmDialog(this, R.layout.view_update_dialog,
                        getString(R.string.upgrade_title), message,
                        getString(R.string.update_now), null,
                        getString(R.string.update_next_time),
                        new UpdateDialogListener(this, update), null).show();
            }
        } else {
            ToastHelper.showToast(this, R.string.easycar_network_error);
        }
    }
    
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.titleLeftIcon:
            startActivity(new Intent(this, PersonalActivity.class));
            break;
        case R.id.carPark:
            startActivity(new Intent(this, FindParkActivity.class));
            break;
        case R.id.carPayLayout:
        case R.id.carCountDownLayout:
            startActivity(new Intent(this, ParkPayActivity.class));
            break;
        case R.id.findCarLayout:
        case R.id.carPhotoLayout:
            // Uses the same carType cases as onResume, so the screen that opens matches the card
            // that is shown.
            switch (carType) {
            case 3:
                startActivity(new Intent(this, CarPhotoActivity.class));
                break;
            case 1:
            case 2:
                startActivity(new Intent(this, FindCarActivity.class));
                break;
            default:
                startActivity(new Intent(this, TakeCarportActivity.class));
                break;
            }
            break;
        default:
            break;
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and findViewById, which look up views in it.
        setContentView(R.layout.activity_main);
        ScreenHelper.init(this);
        // Registered here and unregistered in onDestroy; onLocationEvent receives location events
        // through this bus.
        BusHelper.getInstance().register(this);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, R.string.easycar_network_error);
        }
        // initViews sets up the title bar fields used on the following lines, so it must run
        // before them.
        initViews();
        titleBar.setBackgroundResource(R.color.title_bg);
        leftImage.setVisibility(View.GONE);
        titleView.setText(getString(R.string.app_name));
        backButton.setVisibility(View.VISIBLE);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setBackgroundResource(R.drawable.title_transparent_bg_selector);
        backButton.setImageResource(R.drawable.main_setting_icon);
        skyIcon = (ImageView) findViewById(R.id.skyIcon);
        airQualityText = (TextView) findViewById(R.id.airQuality);
        limitText = (TextView) findViewById(R.id.limitText);
        
        payLayout = (RelativeLayout) findViewById(R.id.carPayLayout);
        temperatureText = (TextView) findViewById(R.id.temperature);
        skyText = (TextView) findViewById(R.id.sky);
        dateText = (TextView) findViewById(R.id.date);
        cityText = (TextView) findViewById(R.id.cityWeather);
        findCarLayout = (RelativeLayout) findViewById(R.id.findCarLayout);
        carIcon = (ImageView) findViewById(R.id.carIcon);
        carTitle = (TextView) findViewById(R.id.findCarText);
        carLocationText = (TextView) findViewById(R.id.carLocationText);
        carLocationIcon = (ImageView) findViewById(R.id.carLocationIcon);
        carPhotoLayout = (RelativeLayout) findViewById(R.id.carPhotoLayout);
        carPhotoImage = (RoundAngleImageView) findViewById(R.id.carPhotoImage);
        photoTitle = (TextView) findViewById(R.id.carPhotoText);
        
        countDownLayout = (RelativeLayout) findViewById(R.id.carCountDownLayout);
        countDownTime = (TextView) findViewById(R.id.countDownTime);
        countDownLabel = (TextView) findViewById(R.id.countDownText);
        
        // Cached weather is drawn at once, before any location or network reply.
        cachedWeather = PrefStore.getInstance().getString("Weather", "");
        if (!StringUtils.isEmpty(cachedWeather)) {
            weather = gson.fromJson(cachedWeather, LocationWeather.class);
            updateWeatherViews();
        }
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off a dialog offers to open settings; it is kept in sharedState rather than a
        // local variable.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            sharedState = new ConfirmDialog(this, R.layout.view_confirm_dialog,
                    getString(R.string.gps_location_hint), "", getString(R.string.cancel),
                    null, getString(R.string.go_set), new GpsSettingListener(this), null);
            sharedState.show();
        }
     
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering events to this
        // destroyed activity.
        BusHelper.getInstance().unregister(this);
        // The activity stack is cleared and released here, together with the timer, screen helper
        // and analytics shutdown.
        ActivityStack.clear();
        ActivityStack.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ScreenHelper.release(getApplicationContext());
        MobclickAgent.onKillProcess(this);
    }
    
    long lastBackPressTime = -1;
    
    // A second back press within two seconds leaves the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super. Example: a press at 0 ms shows the hint, a
        // press at 1500 ms leaves, a press at 2500 ms shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastBackPressTime == -1 || (System.currentTimeMillis() - lastBackPressTime) >= 2000) {
                ToastHelper.showToast(this, getString(R.string.exit_hint));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // While an update download runs, leaving needs a choice in a dialog instead of
                // closing at once.
                if (UpdateService.isRunning) {
                    sharedState = new ConfirmDialog(this, R.layout.view_confirm_dialog,
                            getString(R.string.really_exit_title), "", getString(R.string.exit_hint_exit),
                            new ExitListener(this), getString(R.string.confirm), new StopServiceListener(this), null);
                    sharedState.show();
                } else {
                    finish();
                }
            }
            // Returned for every back press, so the default back handling in super is never run.
            return false;
        }
            return super.onKeyDown(keyCode, event);
    }


    @Subscribe
    public void onLocationEvent(final LocationEvent event) {
        // Events are used only until weather has loaded once; until then each event replaces the
        // stored position.
        if (needLocation) {
            location = event.getLocation();
           // Coordinates are stored as strings under "Longitude" and "Latitude".
           PrefStore.getInstance().putString("Longitude", new StringBuilder().append(location.getLongitude()).toString());
           PrefStore.getInstance().putString("Latitude", new StringBuilder().append(location.getLatitude()).toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                fetchWeather();
            }
            // The broadcast is skipped while FindParkActivity is active.
            if (!FindParkActivity.active) {
                final Intent intent = new Intent("normal_action");
                intent.putExtra("extra_action", 101);
                sendBroadcast(intent);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the banner reflects the stored flag after returning from other
        // screens.
        checkCountDown();
        if (firstResume) {
            firstResume = false;
            // The update check is skipped without a network or while an update download is already
            // running.
            if (NetworkUtils.isNetworkAvailable(this) && !UpdateService.isRunning) {
                NetHelper.checkUpdate(new UpdateCheckCallback(this));
            }
        }
        carType = PrefStore.getInstance().getInt("FindCarType");
        switch (carType) {
            case 1:
            case 2:
                findCarLayout.setVisibility(View.VISIBLE);
                carPhotoLayout.setVisibility(View.GONE);
                
                // A saved position is parsed from the JSON under "CarLocation"; without one the
                // card shows the record prompt.
                if (!StringUtils.isBlank(PrefStore.getInstance().getString("CarLocation", ""))) {
                    carIcon.setVisibility(View.INVISIBLE);
                    carLocationText.setVisibility(View.VISIBLE);
                    carLocationIcon.setVisibility(View.VISIBLE);
                    final FinderPoi poi = gson.fromJson(PrefStore.getInstance().getString("CarLocation", ""), FinderPoi.class);
                    // Type 1 appends the point name, type 2 the floor name, after the park name.
                    carLocationText.setText(new StringBuilder(String.valueOf(poi.getPark()))
                                        .append(carType == 1 ? poi.getPoi(): poi.getPoi_floor_name())
                                        .toString());
                    carTitle.setText("爱车位置");
                } else {
                    carIcon.setVisibility(View.VISIBLE);
                    carLocationText.setVisibility(View.INVISIBLE);
                    carLocationIcon.setVisibility(View.INVISIBLE);
                    carTitle.setText("记录车位");
                }
                break;
            case 3:
                final List<String> paths = new ArrayList<String>();
                final String photoPaths = PrefStore.getInstance().getString("CarLocationPhoto", "");
                // Photo names are stored in one string split on "|"; e.g. "a.jpg|b.jpg" gives two
                // entries and only the last, b.jpg, is shown.
                if (!StringUtils.isBlank(photoPaths)) {
                    if (photoPaths.contains("|")) {
                        String[] photoPathArray = photoPaths.split("\\|");
                        paths.addAll(Arrays.asList(photoPathArray));
                    } else {
                        paths.add(photoPaths);
                    }
                }
                // With no photo names the card visibility is left as it was.
                if (!CollectionUtils.isEmpty(paths)) {
                    findCarLayout.setVisibility(View.GONE);
                    carPhotoLayout.setVisibility(View.VISIBLE);
                    findCarLayout.setVisibility(View.GONE);
                    carPhotoLayout.setVisibility(View.VISIBLE);
                    final String path = new StringBuilder("/data/data/com.elmetia.pp/Files/Carport/").append(paths.get(paths.size() - 1)).toString();
                    carPhotoImage.setImageBitmap(BitmapFactory.decodeFile(path));
                    photoTitle.setText("爱车位置");
                }
                break;
            default:
                findCarLayout.setVisibility(View.VISIBLE);
                carPhotoLayout.setVisibility(View.GONE);
                carLocationText.setVisibility(View.INVISIBLE);
                carLocationIcon.setVisibility(View.INVISIBLE);
                carIcon.setVisibility(View.VISIBLE);
                carTitle.setText("记录车位");
                break;
        }
    }
}
