/*
 * Runs a place-search screen where the user types or speaks a keyword and sees matching points of
 * interest, their saved search history, or the parks they favorited. Each text edit goes to
 * scheduleSearch, which waits 800 ms and searches only if the box still holds the same keyword.
 * The keyboard search action searches at once. Replies arrive later in onGetPoiResult, which acts
 * only while awaitingResults is set. It tags each item with lastKeyword for highlighting. Voice
 * input asks for audio permission first, then opens a recognizer dialog, and its text is written
 * into the box, which triggers the normal text search.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.core.util.MyLogger;
import com.baidu.aip.asrwakeup3.uiasr.params.CommonRecogParams;
import com.baidu.aip.asrwakeup3.uiasr.params.OnlineRecogParams;
import com.baidu.aip.asrwakeup3.uiasr.setting.OnlineSetting;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.voicerecognition.android.ui.BaiduASRDialog;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ParkSearchAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.views.MyScrollView;
import com.elmetia.pp.views.flowtag.FlowTagView;
import com.umeng.analytics.MobclickAgent;

import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements
        OnGetPoiSearchResultListener, IStatus {

    public EditText searchInput;
    private LayoutInflater inflater;
    private PoiSearch poiSearch;
    private ChainRecogListener chainListener;
    private MyScrollView scrollContainer;
    private ParkSearchAdapter tagAdapter;
    private FlowTagView tagFlowView;
    private LinearLayout resultContainer;
    private RelativeLayout historyContainer;
    private TextView emptyHint;
    private TextView loginHint;
    private RelativeLayout titleLayout3;
    /**
     * Gate for onGetPoiResult. It is set true whenever a search is sent and false by cancelSearch,
     * so a reply that lands after the box was cleared does not replace the history list. It starts
     * true.
     */
    private boolean awaitingResults = true;
    /**
     * Trimmed keyword of the most recently sent search. onGetPoiResult copies it into every result
     * item as its search content, and createPoiItemView uses that to choose the highlighted
     * rendering.
     */
    private String lastKeyword = "";
    /**
     * Selects which of the clear button, voice button and progress bar is visible. setButtonState
     * has no branch for hideAll, so passing it leaves visibility unchanged.
     */
    enum ButtonState {
        hideAll, showVoiceSearch, showDel, showProgress
    }
    ImageView voiceButton;
    ImageView clearButton;
    ProgressBar loadingBar;
    StatusBarHelper statusBarTint = null;


    /**
     * Picks the input path in showInputMode: TEXT focuses the box and shows the keyboard, and
     * VOICE starts the audio permission request.
     */
    public enum ShowType {
        TEXT, VOICE
    }

    /**
     * Read from the "ext_normal1" extra. When true, onCreate starts the voice flow right after
     * setup.
     */
    private boolean autoStartVoice = false;

    /**
     * Read from the "ext_normal2" extra. When true, itemClick hands the chosen Poi back to the
     * caller with result code 1000 instead of opening the park-finding screen.
     */
    private boolean returnResultMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        autoStartVoice = getIntent().getBooleanExtra("ext_normal1", false);
        returnResultMode = getIntent().getBooleanExtra("ext_normal2", false);
        setPageTag(SearchActivity.class.getSimpleName());
        setupStatusBar();
        finishAfterLogin = false;
        initView();
        initRecognizer();
        initPoiSearch();
        // This must come after initView, because showInputMode reads searchInput and renders the
        // history into resultContainer.
        if (autoStartVoice) {
            showInputMode(ShowType.VOICE, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The favorite-park list is reloaded on every resume, so coming back from the login or
        // park detail screen reflects the current login state.
        loadParkList();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * A logged-in user gets a network request whose reply is routed to onParkListResult. A
     * logged-out user sees the login hint with no request sent.
     */
    private void loadParkList() {
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            NetHelper.create(this).getAppConfig(new NetResultListener() {
                @Override
                public void onResult(NetResult result) {
                    onParkListResult(result);
                }
            });
        } else {
            // 显示登录
            showParkResults(false, false, null);
        }

    }

    /**
     * 沉浸式状态栏
     */
    private void setupStatusBar() {
        // On API 19 and 20 the status bar is made translucent and tinted through StatusBarHelper.
        // On 21 and above, the translucent flag set here is cleared again, layout extends under
        // the bar, and the bar is colored directly.
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            statusBarTint = new StatusBarHelper(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    private void initView() {
        inflater = LayoutInflater.from(this);
        titleLayout3 = (RelativeLayout) findViewById(R.id.layout_title);
        // From KitKat on, content can be laid out under the status bar, so the title is pushed
        // down by the bar's height. The cast requires the title's parent to be a LinearLayout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout3.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            titleLayout3.setLayoutParams(layoutParams);
        }

        searchInput = (EditText) findViewById(R.id.et_popSearch);
        voiceButton = (ImageView) findViewById(R.id.voice_search);
        clearButton = (ImageView) findViewById(R.id.del_text);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        resultContainer = (LinearLayout) findViewById(R.id.view_container);
        historyContainer = (RelativeLayout) findViewById(R.id.rl_collection);

        scrollContainer = findViewById(R.id.sv_container);
        // When the scroll view reports remaining height, the keyboard is hidden and the box is
        // made non-focusable. Focus comes back only through the box's click listener or
        // showInputMode(TEXT).
        scrollContainer.setCallbackEvent(new MyScrollView.MyScrollCallback() {
            @Override
            public void onReachBottom(boolean can_scroll) {

            }

            @Override
            public void onRemainingHeight(int height) {
                // 隐藏键盘
                NetworkUtils.hideKeyboard(SearchActivity.this, searchInput);
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(false);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtils.debug("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtils.debug("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug("afterTextChanged");
                // Every change to the text goes through scheduleSearch, including the clear
                // button's setText("") and the voice result.
                scheduleSearch();
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                NetworkUtils.showKeyboard(SearchActivity.this, searchInput);
            }
        });
        // Closes the keyboard before the permission flow. The grant or denial comes back in
        // onRouteResult.
        findViewById(R.id.voice_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭键盘
                        NetworkUtils.hideKeyboard(SearchActivity.this, searchInput);
                        ImagePicker.getInstance().requestAudioPermission(
                                SearchActivity.this, resultCallback);

                        AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.voiceSearch, AnalyticsEventKeys.allVoiceSearch);
                    }
                });
        searchInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Unlike scheduleSearch, this sends the search immediately. When the
                        // location has no city, it searches near the current coordinates instead
                        // of falling back to a fixed city. It returns true for any search action,
                        // even when nothing is sent because the keyword is empty or the location
                        // is unknown, so the action is always consumed.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            NetworkUtils.hideKeyboard(SearchActivity.this, searchInput);
                            final String keyword = searchInput.getText()
                                    .toString().trim();
                            if (!StringUtils.isEmpty(keyword)) {
                                final BDLocation location = AppApplication
                                        .getInstance().dataCacheManager.location;
                                if (location != null
                                        && keyword.equals(searchInput.getText()
                                        .toString().trim())) {
                                    AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.searchAction, AnalyticsEventKeys.searchInputConfirmSearch);
                                    awaitingResults = true;
                                    if (StringUtils.isEmpty(location.getCity())) {
                                        // The keyword is wrapped in asterisks before it is sent,
                                        // while lastKeyword keeps the bare text for highlighting.
                                        poiSearch
                                                .searchNearby(new PoiNearbySearchOption()
                                                        .keyword("*" + keyword + "*")
                                                        .location(new LatLng(location
                                                                .getLatitude(), location
                                                                .getLongitude())));
                                    } else {
                                        poiSearch
                                                .searchInCity(new PoiCitySearchOption()
                                                        .city(location.getCity())
                                                        .keyword("*" + keyword + "*")
                                                        .cityLimit(false));
                                    }
                                    setButtonState(ButtonState.showProgress);
                                    // Recorded right after the request is issued and before its
                                    // reply arrives, so onGetPoiResult tags results with this
                                    // keyword.
                                    lastKeyword = keyword;
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged and then scheduleSearch, whose
                // empty-keyword branch restores the history list.
                searchInput.setText("");
            }
        });
        // 搜索历史
        renderPoiList(AppDataStore.getInstance().getPoiHistory(), true);
        emptyHint = (TextView) findViewById(R.id.tv_empty);
        loginHint = (TextView) findViewById(R.id.tv_login);

        tagFlowView = (FlowTagView) findViewById(R.id.container);
        tagAdapter = new ParkSearchAdapter(this);
        tagFlowView.setAdapter(tagAdapter);
        // Opens the tapped favorite park's detail with its uuid and marked as collected. Request
        // code 2001 is not handled in onActivityResult, but onResume reloads the list on return.
        tagFlowView.setItemClickListener(new FlowTagView.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.parkSearchFavoriteParkClicked, AnalyticsEventKeys.searchFavoriteParkFolder);
                ParkDetail park = (ParkDetail) tagAdapter.getItem(position);
                Intent intent = new Intent(SearchActivity.this,
                        ParkDetailActivity.class);
                intent.putExtra("park_uuid", park.getUuid());
                intent.putExtra("is_collected", true);
                startActivityForResult(intent,
                        2001);
            }
        });
    }

    /**
     * Rebuilds resultContainer from scratch each time. clearable means the list is history: the
     * history header is shown, and a clear row follows the items. A null or empty list leaves the
     * container empty with no clear row. Callers that need an empty-result message add it after
     * calling with null.
     */
    private void renderPoiList(List<Poi> dataList, boolean clearable) {
        // 置空
        resultContainer.removeAllViews();
        if (clearable) {
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.GONE);
        }
        if (dataList != null && dataList.size() > 0) {
            for (Poi item : dataList) {
                resultContainer.addView(createPoiItemView(item));
            }
            if (clearable) {
                resultContainer.addView(createClearHistoryView());
            }
        }

    }

    /**
     * Tapping the row deletes the stored history and re-renders with null. clearable stays true,
     * so the header remains shown above an empty container.
     */
    private View createClearHistoryView() {
        View view = inflater.inflate(R.layout.item_clear_search, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDataStore.getInstance().clearPoiHistory();
                renderPoiList(null, true);
                AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.searchHistoryList, AnalyticsEventKeys.searchInputClearHistory);
            }
        });
        return view;
    }

    /**
     * Items that carry search content are search results: the name is highlighted and the distance
     * is computed from the cached location, and it keeps its layout text if the location is null.
     * Other items show the plain name and a blank distance. The "" + concatenation renders a null
     * name or address as the text "null". The Poi is stored in item_layout's tag, and itemClick
     * reads it back from there.
     */
    private View createPoiItemView(Poi poi) {
        View view = inflater.inflate(R.layout.item_search_park, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        if (!StringUtils.isEmpty(poi.getSearchContent())) {
            // 名称
            ((TextView) view.findViewById(R.id.name)).setText(buildHighlightTitle(poi));
            // 地址
            ((TextView) view.findViewById(R.id.address)).setText("" + poi.getAddress());
            // 距离
            BDLocation location = AppApplication.getInstance().dataCacheManager.location;
            if (location != null) {
                ((TextView) view.findViewById(R.id.dis)).setText(DistanceFormatter
                        .formatDistance(
                                new LatLng(location.getLatitude(), location
                                        .getLongitude()), poi.getLatLng()));
            }
        } else {
            // 名称
            ((TextView) view.findViewById(R.id.name)).setText("" + poi.getName());
            // 地址
            ((TextView) view.findViewById(R.id.address)).setText("" + poi.getAddress());
            // 距离
            ((TextView) view.findViewById(R.id.dis))
                    .setText("");
        }
        view.findViewById(R.id.item_layout).setTag(poi);
        return view;
    }

    /**
     * A single row holding the no-result message. onGetPoiResult appends it after emptying the
     * container.
     */
    private View createEmptyResultView() {
        View view = inflater.inflate(R.layout.item_clear_history, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        ((TextView) view.findViewById(R.id.name)).setText(R.string.promt_no_search_result);
        return view;
    }

    /**
     * Splits the name around the first case-sensitive occurrence of the keyword. For example, name
     * "Central Park Garage" with keyword "Park" gives start 8, before "Central ", and after "
     * Garage". If either string is empty or the keyword does not occur, the name is returned
     * unstyled.
     */
    private SpannableStringBuilder buildHighlightTitle(Poi poi) {
        String name = poi.getName();
        String keyword = poi.getSearchContent();
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        if (StringUtils.isEmpty(keyword) || StringUtils.isEmpty(name)) {
            return ssb;
        }
        int start = name.indexOf(keyword);
        if (start < 0) {
            return ssb;
        }
        String before = name.substring(0, start);
        String after = name.substring(before.length() + keyword.length());
        return buildHighlightSpan(before, keyword, after);
    }

    /**
     * Covers the whole text with three adjacent spans: dark for before, green for the target, dark
     * for after. For the "Central Park Garage" example the ranges are 0–8, 8–12 and 12–19. An
     * empty before or after yields a zero-length span.
     */
    private SpannableStringBuilder buildHighlightSpan(String before, String target, String after) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(before + target + after);
        ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_333333)),
                0, before.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_00BF70)),
                before.length(), (before + target).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_333333)),
                (before + target).length(),
                (before + target + after).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Leaves exactly one state visible. Logged out shows only the login hint. Logged in and
     * loading hides everything. Logged in with a null or empty list shows the empty hint.
     * Otherwise it fills and shows the flow view. isLoading is consulted only when logged in.
     */
    private void showParkResults(boolean isLogin, boolean isLoading,
                                 List<ParkDetail> parkList) {
        if (isLogin) {
            if (isLoading) {
                tagFlowView.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                loginHint.setVisibility(View.GONE);
                return;
            }
            if (CollectionUtils.isEmpty(parkList)) {
                tagFlowView.setVisibility(View.GONE);
                emptyHint.setVisibility(View.VISIBLE);
                loginHint.setVisibility(View.GONE);
                return;
            }
            tagFlowView.setVisibility(View.VISIBLE);
            tagAdapter.setItems(parkList);
            emptyHint.setVisibility(View.GONE);
            loginHint.setVisibility(View.GONE);
        } else {
            tagFlowView.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
            loginHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 1001 parses the result into parks. 1401 and 401 switch to the login hint and pass the
     * message to handleUnauthorized. 1002 shows the empty hint. Any other code only dismisses the
     * loading indicator and leaves the views as they were.
     */
    protected void onParkListResult(NetResult netData) {
        dismissLoading();
        switch (netData.code) {
            case 1001:
                List<ParkDetail> dataList = com.elmetia.pp.util.JsonUtil
                        .fromJsonArray(netData.result, ParkDetail.class);
                showParkResults(true, false, dataList);
                break;
            case 1401:
            case 401:
                // 登录授权失败
                showParkResults(false, false, null);
                handleUnauthorized(netData.message);
                break;
            case 1002:
                // 没有数据
                showParkResults(true, false, null);
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // No search is pending, so the reply is dropped and the history stays on screen.
        if (!awaitingResults) {
            return;
        }
        // The progress bar is replaced before the result is examined: the delete button shows if
        // the box has text, and the voice button otherwise.
        if (!StringUtils.isEmpty(searchInput.getText().toString())) {
            setButtonState(ButtonState.showDel);
        } else {
            setButtonState(ButtonState.showVoiceSearch);
        }
        // A null reply or not-found empties the container, hides the history header and shows one
        // empty-result row. Errors other than this and NO_ERROR leave the list as it was.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            renderPoiList(null, false);
            resultContainer.addView(createEmptyResultView());
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<Poi> dataList = new ArrayList<>();
            List<PoiInfo> poiList = result.getAllPoi();
            String keyword = lastKeyword;
            // Each PoiInfo becomes a Poi. An entry whose conversion throws, for example one with a
            // null location, is skipped and the rest are kept.
            for (PoiInfo poi : poiList) {
                try {
                    Poi item = new Poi();
                    item.setSearchContent(keyword);
                    item.setName(poi.name);
                    item.setAddress(poi.address);
                    item.setMarkerType(MarkerType.POI);
                    item.setLatitude(poi.location.latitude);
                    item.setLongitude(poi.location.longitude);
                    dataList.add(item);
                } catch (Exception e) {
                }
            }

            // Rendered as non-clearable, so the history header and clear row are hidden while
            // results are shown.
            renderPoiList(dataList, false);
        }
    }

    /**
     * Speech recognizer built in initRecognizer. It is released in onBackPressed and again in
     * onDestroy.
     */
    protected MyRecognizer recognizer;
    /**
     * Created in initRecognizer. It receives status messages from the recognizer listeners and the
     * logger, and passes each one to handleMsg.
     */
    protected Handler handler;

    /**
     * Two status listeners feed the same handler. One is given to the recognizer's constructor,
     * and the other sits inside chainListener, which is then set as the event listener.
     * chainListener is also handed to the voice dialog in startVoiceDialog.
     */
    void initRecognizer() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };
        MyLogger.setHandler(handler);
        MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
        recognizer = new MyRecognizer(this, listener);
        chainListener = new ChainRecogListener();
        chainListener.addListener(new MessageStatusRecogListener(handler));
        recognizer.setEventListener(chainListener);
        recogParams.initSamplePath(this);
    }

    /**
     * History entries are keyed by name. If one with this name exists it is removed, so saving
     * moves it to the new entry. Otherwise the history is trimmed before the new entry is added.
     */
    void saveSearchHistory(Poi poi) {
        if (AppDataStore.getInstance().hasPoiHistory(poi.getName())) {
            AppDataStore.getInstance().deletePoiHistory(poi.getName());
        } else {
            AppDataStore.getInstance().trimPoiHistory();
        }
        AppDataStore.getInstance().savePoiHistory(poi);
    }

    private void initPoiSearch() {
        // 初始化搜索模块，注册事件监听
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * On ACTION_DOWN, the keyboard is hidden when the focused view is an EditText, the touch is
     * outside it, and the search box has focus, and then normal dispatch continues. Other actions
     * go through the window first and fall back to onTouchEvent, mirroring the Activity default
     * path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev) && searchInput.isFocused()) {
                NetworkUtils.hideKeyboard(SearchActivity.this, searchInput);
            }
            // 必不可少，否则所有的组件都不会有TouchEvent了
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * Compares the event position against the view's window bounds with strict inequalities, so a
     * touch on the border counts as outside. A view at left 20, top 100, sized 300×48 is inside
     * only for 20<x<320 and 100<y<148. A null or non-EditText view returns false, which keeps the
     * keyboard open.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    // 录音权限请求结果
    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        if (requestCode == 7) {
            if (granted) {
                startVoiceDialog();
            } else {
                showToastText("录音权限被禁用");
            }
        }

    }

    /**
     * Online recognition parameters. fetchParams fills them from the default SharedPreferences
     * each time a dialog starts.
     */
    private final CommonRecogParams recogParams = new OnlineRecogParams();
    private final Class settingClass = OnlineSetting.class;
    private DigitalDialogInput digitalDialogInput;

    /**
     * The dialog input is handed over through a static setter rather than the intent. Request code
     * 1 is what onActivityResult checks for the recognized text.
     */
    public void startVoiceDialog() {
        NetworkUtils.hideKeyboard(this, searchInput);
        Map<String, Object> params = fetchParams();
        digitalDialogInput = new DigitalDialogInput(recognizer, chainListener,
                params);
        BaiduASRDialog.setInput(digitalDialogInput);
        Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful voice dialog is handled. Other request codes, including 2001, are
        // ignored, and super is not called.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleVoiceResult(data);
        }
    }


    /**
     * Takes only the first candidate from the "results" list. A missing or empty list yields "",
     * which clears the box and through the text watcher cancels the search. The cursor is moved to
     * the end.
     */
    public void handleVoiceResult(final Intent intent) {
        List<String> dataList = intent != null ? intent.getStringArrayListExtra("results") : null;
        String input = "";
        if (dataList != null && dataList.size() > 0) {
            input += dataList.get(0);
        }
        MyLogger.info(input);
        searchInput.setText(input);
        searchInput.setSelection(input.length());
    }


    /**
     * Whichever input path is chosen, an empty box gets the history list re-rendered.
     */
    public void showInputMode(ShowType type, boolean check) {
        if (type == ShowType.TEXT) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            NetworkUtils.showKeyboard(SearchActivity.this, searchInput);
        } else {
            ImagePicker.getInstance().requestAudioPermission(this,
                    resultCallback);
        }

        if (StringUtils.isEmpty(searchInput.getText().toString())) {
            renderPoiList(AppDataStore.getInstance().getPoiHistory(), true);
        }
    }

    protected Map<String, Object> fetchParams() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return recogParams.fetch(sp);
    }

    /**
     * The Poi comes from the clicked view's tag. Items loaded from the local store log an extra
     * analytics event. The item is saved to history before navigating or returning, so it moves to
     * the newest history entry either way.
     */
    public void itemClick(View v) {
        LogUtils.info("搜索列表点击事件");
        MobclickAgent.onEvent(this, getString(R.string.search_parking));
        Poi poi = (Poi) v.getTag();
        // 如果从本地数据库加载
        if (poi != null && poi.isFromDataBase) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.searchListMapNavigation, AnalyticsEventKeys.recentSearchNavigation);
        }
        saveSearchHistory(poi);
        if (!returnResultMode) {
            Intent intent = new Intent(SearchActivity.this,
                    FindParkActivity.class);
            intent.putExtra("park_detail", poi);
            intent.putExtra("type", MarkerType.REAL_TIME);
            intent.putExtra("from", FindParkActivity.ParkListFrom.MAIN);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("park_detail", poi);
            setResult(1000, intent);
            finish();
        }
    }


    /**
     * super finishes the activity first, then the recognizer is released. onDestroy releases it
     * again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        recognizer.release();
        System.out.println("onBackPressed");
    }

    /**
     * poiSearch is checked for null before destroy, and the recognizer is released
     * unconditionally.
     */
    @Override
    protected void onDestroy() {
        System.out.println("onDestroy myRecognizer.release1");
        recognizer.release();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Click routing by view id. tv_invoice_search acts as the voice button when the trimmed box is
     * empty and as the clear button otherwise.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                // 弹出输入面板
                findViewById(R.id.v_whiteBg).setVisibility(View.VISIBLE);
                showInputMode(ShowType.TEXT, true);
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.searchInputBox, AnalyticsEventKeys.searchInputRecommendedRules);
                break;
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.tv_login:
                AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.parkSearchLoginButtonClicked, AnalyticsEventKeys.searchRegisterLogin);
                startActivity(buildLoginIntent());
                break;
            case R.id.voice_search:
                showInputMode(ShowType.VOICE, true);
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mainVoiceSearch, AnalyticsEventKeys.homeVoiceSearch);
                break;
            case R.id.tv_invoice_search:
                if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                    showInputMode(ShowType.VOICE, true);
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mainVoiceSearch, AnalyticsEventKeys.homeVoiceSearch);
                } else {
                    searchInput.setText("");
                }
                break;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Without a network it shows a toast and leaves the list alone. An empty keyword cancels at
     * once. Otherwise a search is posted 800 ms later, and it runs only if the box still equals
     * the captured keyword and a location is cached. Typing "a", "ab", "abc" within 800 ms posts
     * three runnables, and only the "abc" one matches and searches. A location without a city
     * falls back to a fixed default city.
     */
    private void scheduleSearch() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastHelper.showToastById(this, R.string.pp_net_error);
            return;
        }

        final String keyword = searchInput.getText().toString().trim();
        if (!StringUtils.isEmpty(keyword)) {
            // 延时搜素
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BDLocation location = AppApplication.getInstance().dataCacheManager.location;
                    if (location != null
                            && keyword.equals(searchInput.getText()
                            .toString().trim())) {
                        AnalyticsLogger.logEvent(SearchActivity.this, AnalyticsEventKeys.searchAction, AnalyticsEventKeys.searchInputConfirmSearch);
                        awaitingResults = true;
                        if (StringUtils.isEmpty(location.getCity())) {
                            poiSearch.searchInCity(new PoiCitySearchOption()
                                    .city("深圳市")
                                    .keyword("*" + keyword + "*").cityLimit(false));
                        } else {
                            poiSearch.searchInCity(new PoiCitySearchOption()
                                    .city(location.getCity())
                                    .keyword("*" + keyword + "*").cityLimit(false));
                        }
                        setButtonState(ButtonState.showProgress);
                        lastKeyword = keyword;
                    }
                }
            }, 800);
        } else {
            cancelSearch();
        }
    }

    /**
     * Clearing awaitingResults makes onGetPoiResult drop any reply still in flight, so the history
     * list stays.
     */
    void cancelSearch() {
        awaitingResults = false;
        setButtonState(ButtonState.showVoiceSearch);
        renderPoiList(AppDataStore.getInstance().getPoiHistory(), true);
    }

    /**
     * INVISIBLE rather than GONE keeps each control's space, so the input box does not change
     * width when the buttons swap.
     */
    void setButtonState(ButtonState state) {
        if (state == ButtonState.showDel) {
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
        } else if (state == ButtonState.showProgress) {
            clearButton.setVisibility(View.INVISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        } else if (state == ButtonState.showVoiceSearch) {
            clearButton.setVisibility(View.INVISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }
}
