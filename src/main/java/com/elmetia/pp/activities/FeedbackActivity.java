/*
 * Shows a feedback chat whose messages live in a local store (AppDataStore), read in pages of 10
 * by LoadMessagesTask, while server requests fetch newer messages (direction 1) or older ones
 * (direction 0). Server results are saved locally, then either the local page is reloaded or, for
 * sent and new messages, the server list is handed straight to FeedbackAdapter. Scrolling to the
 * list top pulls older history. The send button posts text, and the add button leads through a
 * permission check and a picker popup to the gallery or camera; the bitmap is saved to a cache
 * file, hashed, uploaded and sent as an image message. Shared flags (scrollToBottom, pageIndex and
 * the loading and exhaustion booleans) tie the adapter observer, scroll listener and network
 * callbacks together.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.dradaza.adapters.FeedbackAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.FeedbackMsg;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.views.CommentPopup;

import com.elmetia.pp.util.BitmapUtil;
import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import app.file.FileHasher;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    private ListView listView;
   
    /**
     * Anchor view for both the text input popup and the image picker popup.
     */
    private RelativeLayout locationLayout;    
    
    private LinearLayout headContainer;
    /**
     * One-shot request read by the adapter observer: when set, the next data change jumps to the
     * last row and clears it.
     */
    private boolean scrollToBottom = true;

    private FeedbackAdapter adapter;
    
    private LinearLayout bottomLayout;
    /**
     * Passed with locationLayout to the popups; the input popup gets it only on the first load
     * opened with the ext_normal1 extra.
     */
    private RelativeLayout hiddenLayout;
    private CommentPopup inputPopup;
    
    /**
     * Picker menu rows built in onCreate; the FUNCTION rows carry the request codes 1000 (gallery)
     * and 1001 (camera) that popClickListener reads back from the view tag.
     */
    private List<PopItem> popItems = new ArrayList<>();
    
    // 图片处理
    private String imagePath, cacheImagePath, imageFileName;
    /**
     * Last decoded image; its width and height are appended to the uploaded image reference when
     * the image message is sent.
     */
    private Bitmap pickedBitmap;
    
    /**
     * Runs when a picker row is tapped, before gallery or camera is started, so every pick gets
     * fresh target paths.
     */
    View.OnClickListener popClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A millisecond timestamp file name, e.g. 1700000000000.jpg, names both the camera
                // output in the image directory and the cached copy used for upload.
                imageFileName = System.currentTimeMillis() + ".jpg";
                imagePath = AppConfig.Paths.IMAGE_DIR + imageFileName;
                cacheImagePath = new File(getCacheDir(), imageFileName).getAbsolutePath();
                
                pageStrategy.setCachePath(cacheImagePath);
                                
                // The tag is the request code given to the PopItem, so it also identifies the
                // result in onActivityResult.
                switch ((int) v.getTag()) {
                    case 1000:
                        navigationStrategy.startGalleryPick(1000);
                        break;
                        
                    case 1001:
                        navigationStrategy.startCamera(1001, imagePath);
                        break;                        
                }
            }
        };
    
    /**
     * Brings the bottom bar back when the picker popup closes, undoing the hide done in
     * onRouteResult.
     */
    PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, R.anim.push_bottom_in));
            }
        };

    /**
     * Zero-based index of the last local page of 10 read; LOAD_OLD increments it and REFREST
     * resets it.
     */
    private int pageIndex;
    /**
     * noMoreOldMessages means the last local page had fewer than 10 rows; loadingOldMessages stops
     * overlapping history loads; oldMessagesExhausted means the server returned nothing for an
     * older-messages request, after which only the local store is paged.
     */
    private boolean noMoreOldMessages, loadingOldMessages, oldMessagesExhausted;
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // History loading starts only once scrolling stops with the header row (position 0)
            // visible.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0) {
                if (!noMoreOldMessages && !loadingOldMessages) {
                    loadingOldMessages = true;
                    headContainer.setVisibility(View.VISIBLE);
                    // The header shows its loading text for 500 ms before the request is made.
                    new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // While the server may still hold older messages, they are fetched
                                // first; handleMessagesResult then reloads the next local page via
                                // loadMessages.
                                if (!oldMessagesExhausted) {
                                    loadMessagesByType(0, FeedbackAdapter.MsgHandleMode.LOAD_OLD);
                                } else {
                                    loadMessages(FeedbackAdapter.MsgHandleMode.LOAD_OLD);
                                }
                            }
                        }, 500);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    
    /**
     * Desc: 返回数据请求动作类型
     */
    private static enum RequestType {
        /**
         * 发送反馈类型
         */
        SEND,

        /**
         * 获取反馈类型
         */
        GET
    }
    
    /**
     * Every server fetch goes through handleMessagesResult tagged as GET, with the adapter mode
     * carried along.
     */
    private void requestMessages(long timeStamp, int direction, final FeedbackAdapter.MsgHandleMode mode) {
        NetHelper.create(this).getFeedbackChat(timeStamp, direction, new BeanCallback() {

                @Override
                public void onBeanResult(final BeanResult result) {
                    handleMessagesResult(RequestType.GET, result, mode);
                }
            });
    }
    
    /** 
     * 处理某一页数据
     * 
     * @param mode 操作模式
     */
    private void loadMessages(FeedbackAdapter.MsgHandleMode mode) {
        // Reads the local store off the main thread; the result is applied in onPostExecute.
        new LoadMessagesTask(mode).execute();
    }    
    
    private class LoadMessagesTask extends AsyncTask<Object, Object, List<FeedbackMsg>> {
        
        FeedbackAdapter.MsgHandleMode mode;
        
        public LoadMessagesTask(FeedbackAdapter.MsgHandleMode mode) {
            this.mode = mode;
        }
        
        @Override
        protected List<FeedbackMsg> doInBackground(Object... params) {
            // The page counter moves before the read, so LOAD_OLD reads page 1 after the initial
            // page 0; other modes keep the current page.
            if (mode == FeedbackAdapter.MsgHandleMode.LOAD_OLD) {
                pageIndex++;
            } else if (mode == FeedbackAdapter.MsgHandleMode.REFREST) {
                scrollToBottom = true;
                pageIndex = 0;
            }
            
            // Pages are 10 rows; this size also drives the fewer-than-10 end check in
            // onPostExecute.
            return AppDataStore.getInstance().getFeedbackPage(pageIndex, 10);
        }
        
        @Override
        protected void onPostExecute(final List<FeedbackMsg> messages) {
            dismissLoading();
            
            loadingOldMessages = false;
            // A page shorter than 10 rows marks the end of local history, so later scrolls to the
            // top do nothing.
            noMoreOldMessages = CollectionUtils.isEmpty(messages) || messages.size() < 10;
            boolean shortList = CollectionUtils.isEmpty(messages) || messages.size() < 10;
            // The offset used to keep the old top row in place when the header stays in the
            // layout: header height plus 35dp.
            final int headHeight = headContainer.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.pp_35dp);
            
            if (mode == FeedbackAdapter.MsgHandleMode.LOAD_OLD) {
                // Applied in a posted runnable after the old messages are inserted above the
                // current rows.
                new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.applyMessages(messages, mode);
                            
                            // Index messages.size() + 1 skips the header row and the inserted
                            // rows, e.g. 10 older messages occupy rows 1 to 10, so row 11 is the
                            // previous first message and stays in view. When history has ended the
                            // header becomes GONE, so only the 35dp offset is used.
                            listView.setSelectionFromTop(messages.size() + 1, 
                                                         shortList ? getResources().getDimensionPixelSize(R.dimen.pp_35dp) : headHeight);
                            // GONE removes the header from the layout for good; INVISIBLE keeps
                            // its space ready for the next load.
                            headContainer.setVisibility(noMoreOldMessages ? View.GONE : View.INVISIBLE);
                        }
                    });
            } else {
                adapter.applyMessages(messages, mode);
                headContainer.setVisibility(noMoreOldMessages ? View.GONE : View.INVISIBLE);
            }
        }
    }
    
    /** 
     * 向服务器请求反馈消息
     * 
     * @param direction 1 按本地时间戳获取新消息，0 从最早一条消息向前获取历史消息
     * @param mode 操作模式
     */
    private void loadMessagesByType(final int direction, final FeedbackAdapter.MsgHandleMode mode) {
        // Direction 1 asks for messages newer than the newest local timestamp.
        if (direction == 1) {
            requestMessages(AppDataStore.getInstance().getFeedbackTimestamp(true), 1, mode);
        }
        
        if (direction == 0) {
            // Direction 0 anchors on the id of the first (oldest) shown message, or
            // Long.MAX_VALUE, above any real id, when the list is empty.
            requestMessages(CollectionUtils.isEmpty(adapter.messages) ? Long.MAX_VALUE : adapter.messages.get(0).getId(), 0, mode);
        }
    }
    
    /**
     * Cleared by the first successful server result, which may open the input popup.
     */
    private boolean firstLoad = true;
    
    /**
     * Shared by fetch and send callbacks; code 1001 is treated as success.
     */
    private void handleMessagesResult(RequestType type, final BeanResult result, final FeedbackAdapter.MsgHandleMode mode) {
        dismissLoading();
        
        List<FeedbackMsg> list = null;
        if (result.code == 1001) {
            list = (List<FeedbackMsg>) result.bean;
            
            // An empty LOAD_OLD result means the server has no older messages; non-empty results
            // are stored locally before the page reload below reads them.
            if (CollectionUtils.isEmpty(list)) {
                if (mode == FeedbackAdapter.MsgHandleMode.LOAD_OLD) {
                    oldMessagesExhausted = true;
                }
            } else
                AppDataStore.getInstance().saveFeedbacks(list);
            
            // The first success may open the input popup at once when the activity was started
            // with the ext_normal1 extra; any later success closes and empties it, as after a
            // send.
            if (firstLoad) {
                firstLoad = false;
                
                if (getIntent().getBooleanExtra("ext_normal1", false)) {
                    inputPopup.showPopup(locationLayout, hiddenLayout);
                }
            } else {
                inputPopup.onDismiss();
                inputPopup.clearInput();
            }
        } else {
            // The toast is shown only when handleResultError returns true.
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
        
        // LOAD_NEW applies the server list directly, which is null after a failed request; every
        // other mode rereads the local page, so the list refreshes even after an error.
        if (mode == FeedbackAdapter.MsgHandleMode.LOAD_NEW) {
            scrollToBottom = true;
            adapter.applyMessages(list, mode);
        } else {
            loadMessages(mode);
        }
        
        // Only sends schedule the reminder check, one second later.
        if (type == RequestType.SEND) {
            new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 发送消息之后，如果还没有保存自动回复时间且消息较少，追加一条提示消息
                        if (PrefsProvider.getInstance().getLong(
                                                                                  "feedback_auto_remind_time", 0L) == 0L && adapter.getCount() < 3) {
                            // Appended when no auto-reminder time is saved in prefs and the
                            // adapter holds fewer than 3 items.
                            adapter.appendReminderMessage();
                        }
                    }
                }, 1000);
        }
    }
    
    /**
     * 初始化评论输入框
     */
    private void initInputPopup() {
        inputPopup = new CommentPopup(this);
        inputPopup.setHintText("请描述您遇到的问题或意见");
    }    
    
    /**
     * 请求服务器发送用户自定义反馈消息
     * 
     * @param finalText 显示文本
     * @param messageType 消息类型，可以为文本、图片
     */
    private void sendMessage(String finalText, String messageType) {
        // The loading indicator is closed in handleMessagesResult.
        showLoading(R.string.pp_sending);
        
        // The newest local feedback timestamp goes with the message, as in the direction 1 fetch.
        long timeStamp = AppDataStore.getInstance().getFeedbackTimestamp(true);
        NetHelper.create(this).sendFeedback(finalText, timeStamp, messageType, "", new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    // On success the list jumps to the bottom after the new messages are applied
                    // as LOAD_NEW.
                    if (result.code == 1001) {
                        scrollToBottom = true;
                    }
                    
                    handleMessagesResult(RequestType.SEND, result, FeedbackAdapter.MsgHandleMode.LOAD_NEW);
                }
            });
    }
    
    /**
     * 打开图片预览
     * 
     * @param url 图片url
     * @param imageX x坐标
     * @param imageY y坐标
     * @param imageWidth 图片宽带
     * @param imageHeight 图片高度
     */
    private void openBigImage(String url, int imageX, int imageY, int imageWidth, int imageHeight) {
        // The thumbnail's screen position and size and the image url go through extras ext_normal1
        // to ext_normal5, with the window transition turned off.
        Intent intent = new Intent(this, BigImageActivity.class);
                
        int[] location = new int[2];
        adapter.viewHolder.imageView.getLocationOnScreen(location);
        
        intent.putExtra("ext_normal1", imageX);
        intent.putExtra("ext_normal2", imageY);
        intent.putExtra("ext_normal3", imageWidth);
        intent.putExtra("ext_normal4", imageHeight);
        intent.putExtra("ext_normal5", url);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }    
    
    /**
     * Called with the upload result; on success bean holds the uploaded image reference as a
     * String.
     */
    private void handleSendImageResult(BeanResult result) {
        if (result.code == 1001) {
            if (result.bean == null) {
                return;
            } else if (pickedBitmap == null) {
                return;
            }
            
            // The message text is the reference plus the bitmap size, e.g. ref#400x300, sent as an
            // IMG message.
            sendMessage(((String) result.bean) + "#" + pickedBitmap.getWidth() + "x" + pickedBitmap.getHeight(), FeedbackMsg.Type.IMG);
        } else {
            dismissLoading();
            if (handleResultError(result, false)) {
                dismissLoading();
                showToastText(result.message);
            }
        }
    }
    
    /**
     * The bitmap is written to cacheImagePath, set in popClickListener, and the saved file is
     * hashed for the upload.
     */
    private void uploadBitmap(Bitmap bitmap) {
        BitmapUtil.save(bitmap, cacheImagePath);
        BitmapUtil.recycle(bitmap);

        uploadImage(FileHasher.hashFile(cacheImagePath));        
    }
    
    private void uploadImage(String imageMD5) {
        showLoading(R.string.pp_sending);
        // Uploaded under the user:feedback:image category keyed by the file hash; the path was
        // given to pageStrategy when the picker row was tapped.
        pageStrategy.upload("user:feedback:image", imageMD5, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    handleSendImageResult(result);
                }
            });
    }
    
    private void initView() {
        initHeader();
        titleText.setText(getString(R.string.pp_fb_title));
        
        locationLayout = (RelativeLayout) findViewById(R.id.locview);
        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
                
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(scrollListener);
        
        adapter = new FeedbackAdapter(this);
        // Gives scrollToBottom its effect on every adapter change.
        adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    if (scrollToBottom) {
                        scrollToBottom = false;
                        // With the header at position 0, index getCount() is the last message row,
                        // e.g. 5 messages fill rows 1 to 5.
                        listView.setSelection(adapter.getCount());
                    }
                }
            });
        // Message rows carry their FeedbackMsg as the view tag.
        adapter.setItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    
                    FeedbackMsg message = (FeedbackMsg) v.getTag();
                    // Image messages open the preview from the tapped view's screen position;
                    // other messages open their refer link, if any, through routeStrategy.
                    if (FeedbackMsg.Type.IMG.equals(message.getType())) {
                        if (StringUtils.isEmpty(message.getMessage())) {
                            return;
                        }
                        
                        openBigImage(message.getMessage(), location[0], location[1], v.getWidth(), v.getHeight());
                    } else {
                        if (StringUtils.isEmpty(message.getRefer())) {
                            return;
                        }
                        
                        routeStrategy.open(message.getRefer());
                    }
                }
            });
        
        // The list header holds the history-loading text; its arrow is hidden and it starts GONE
        // until a load begins.
        View v = LayoutInflater.from(this).inflate(R.layout.act_list_head, null);
        headContainer = (LinearLayout) v.findViewById(R.id.head_container);
        TextView tips = (TextView) v.findViewById(R.id.head_tipsTextView);
        tips.setText("正在加载历史消息 ...");
        v.findViewById(R.id.head_arrowImageView).setVisibility(View.GONE);
        // Added before setAdapter, which older ListView versions require.
        listView.addHeaderView(v);
        listView.setAdapter(adapter);
        headContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRouteResult(int requestCode, boolean handled) {
        // Only request code 9, the image-add route, is handled here.
        if (requestCode != 9) {
            return;
        }
        
        if (handled) {
            // The bottom bar slides out while the picker popup is shown and returns in
            // popDismissListener.
            bottomLayout.setVisibility(View.INVISIBLE);
            bottomLayout.startAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_bottom_out));
            
            popStrategy.showPopup(locationLayout, hiddenLayout, popItems, popClickListener, popDismissListener);
        } else {
            showToastText(getString(R.string.pp_camera_image_denied_tip));
        }
    }
    
    @Override
    public void onRouteCompleted() {
        // Runs after a route completes: fetch messages newer than the local timestamp and apply
        // them as LOAD_NEW.
        loadMessagesByType(1, FeedbackAdapter.MsgHandleMode.LOAD_NEW);
    }
    
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 9) {
            LogUtils.log("已经授权权限:" + JSON.toJSONString(perms));
            // For request code 9 the base handling runs only when exactly three permissions were
            // granted.
            if (perms.size() == 3)
                super.onPermissionsGranted(requestCode, perms);
        } else {
            super.onPermissionsGranted(requestCode, perms);
        }
    }    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    try {
                        // Decoded to a target size of one third of the screen height minus the
                        // status bar, e.g. (1920 - 60) / 3 = 620.
                        pickedBitmap = BitmapUtil.decodeUri(this, data.getData(), (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f));
                        uploadBitmap(pickedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoading();
                        showToastText("图片发送失败");
                    }
                }
                break;
                
            case 1001:
                // A cancelled camera returns without touching pickedBitmap.
                if (resultCode == RESULT_OK) {
                    // Android 10 及以上通过 Uri 读取拍照结果
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and above the photo is read through the output Uri from
                        // navigationStrategy, and the orientation column gives the rotation.
                        Cursor cursor = getContentResolver().query(navigationStrategy.getOutputUri(), null, null, null, null);
                        int degree = 0;
                        pickedBitmap = null;
                        if (cursor != null) {
                            cursor.moveToFirst();
                            
                            // A missing column (index -1) or null value leaves the rotation at 0
                            // degrees.
                            int index = cursor.getColumnIndex("orientation");
                            if (index >= 0) {                            
                                String orientation = cursor.getString(index);
                                if (orientation != null) {
                                    degree = Integer.parseInt(orientation);
                                }
                            }
                            
                            cursor.close();
                            
                            pickedBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(), (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f));
                        }
                        
                        if (pickedBitmap != null) {
                            // Rotation is skipped at 0 degrees; a failed decode gives the
                            // permission-disabled toast.
                            if (degree != 0) {
                                pickedBitmap = BitmapUtil.rotate(pickedBitmap, degree);
                            }
                            
                            uploadBitmap(pickedBitmap);
                        } else {
                            showToastText("相机权限已被禁用");
                        }
                    } else {
                        // Below Android 10 the photo is read straight from imagePath, decoded with
                        // size 400.
                        pickedBitmap = BitmapUtil.decodeFile(new File(imagePath), 400);
                        if (pickedBitmap != null) {
                            // The rotation comes from BitmapUtil.readDegree on the same file and
                            // is applied whatever its value.
                            int degree = BitmapUtil.readDegree(imagePath);
                            pickedBitmap = BitmapUtil.rotate(pickedBitmap, degree);
                            
                            uploadBitmap(pickedBitmap);
                        } else {
                            showToastText("相机权限已被禁用");
                        }
                    }
                }
                break;                
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {            
            // 添加文件
            case R.id.iv_add:
                // resultCallback receives the outcome of the permission check.
                ImagePicker.getInstance().checkPermission(this, resultCallback);
                break;

            // 点击评论
            case R.id.tv_content:
                inputPopup.showPopup(locationLayout, null);
                break;

            // 发送
            case R.id.tv_send:
                // A fixed command text shows the channel meta-data value in a dialog instead of
                // sending, and clears the input.
                if (inputPopup.getInputText().equals("*#660#")) {                
                    inputPopup.onDismiss();
                    inputPopup.clearInput();
                    dialogStrategy.showSingleMessage(NetworkUtils.getMetaData(this, "UMENG_CHANNEL"));
                    break;
                }
            
                // Blank input is not sent; the popup stays open.
                if (StringUtils.isBlank(inputPopup.getInputText())) {
                    return;
                }
                
                // Text is sent only when checkNetwork allows it.
                if (checkNetwork()) {
                    sendMessage(inputPopup.getInputText(), FeedbackMsg.Type.TEXT);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        setPageTag("FeedbackActivity");
        
        initDialogStrategy();
        initPopStrategy();
        initNavigationStrategy();
        initPageStrategy();

        initView();
        
        // Picker menu: a rounded prompt row, then camera (1001) and gallery (1000) rows separated
        // by lines.
        popItems.add(new PopItem(PopStrategy.PopItemFun.PROMPT, "发送问题截图或拍照描述", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1001, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.NO_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1000, PopStrategy.PopItemFun.FUNCTION, "从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));
                
        initInputPopup();
        
        // Shows the first local page at once with a jump to the bottom.
        loadMessages(FeedbackAdapter.MsgHandleMode.REFREST);
        // At the same time, fetches from the server: newer messages when local data exists,
        // otherwise history; the REFREST result reloads the local page.
        loadMessagesByType(AppDataStore.getInstance().hasFeedbacks() ? 1 : 0, 
                           FeedbackAdapter.MsgHandleMode.REFREST);
    }    
}
