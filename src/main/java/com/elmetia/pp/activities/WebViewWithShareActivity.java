/*
 * Shows one article in a web view with a comment list below it, both inside one scroll view, and
 * handles liking, favoriting, commenting and sharing. onCreate reads the article id, loadArticle
 * fetches the article, and onArticleLoaded either loads the article's detail URL or refreshes the
 * UI directly. When adjustWebViewHeight supplies a content height, resizeWebView sizes the web
 * view, runs refreshArticleUi once, and comment paging starts. Paging then continues from
 * onReachBottom, using the last comment's timestamp. Actions that need a user send them to login
 * with request 1002. On return the article is reloaded without reloading the URL, and the click
 * saved in clickedViewId is replayed by handleClickAction.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ArticleCommentAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.strategies.ThumbnailLoader;
import com.elmetia.pp.views.CommentPopup;
import com.elmetia.pp.views.MyListShareView;
import com.elmetia.pp.views.MyScrollView;

import java.util.List;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class WebViewWithShareActivity extends BaseActivityWithWebView implements ThumbnailLoader.BitmapCallback,
        MyScrollView.MyScrollCallback
{
    /**
     * Zoom scale of the web view, read in resizeWebView to turn the content height into pixels.
     */
    private float scale;
    private boolean initialized;

    private MyScrollView scrollView;
    private MyListShareView commentList;
    private Article article;
    private ArticleCommentAdapter commentAdapter;
    /**
     * Stays -1 when the intent has no "ext_normal6" extra.
     */
    private int articleId = -1;

    /**
     * True for the first load, so the detail URL is loaded. After a login return it is false, so
     * the reload only refreshes the UI and replays the saved click.
     */
    private boolean shouldLoadWebUrl = true;
    /**
     * Lets resizeWebView call refreshArticleUi only on its first run. Later resizes just update
     * sizes.
     */
    private boolean pendingRefresh = true;
    private Object lock = new Object();
    /**
     * Extra dp added below the web view when computing commentScrollY. At zero, commentScrollY
     * equals the scaled content height.
     */
    private float extraOffset = 0;
    /**
     * Scroll offset of the comment section. Used after posting a comment and when the comment
     * count is tapped.
     */
    private int commentScrollY;

    /**
     * Paging cursor: the create timestamp of the last comment in the adapter. While it is 0,
     * onReachBottom will not page.
     */
    private long lastCommentTimestamp = 0;
    /**
     * True while a page request is running. It is also left true once the server shows there are
     * no more comments, which stops all further paging.
     */
    private boolean loadingComments = false;
    /**
     * Set by the first successful comment result. Before that, onReachBottom ignores scrolling.
     */
    private boolean commentsLoadedOnce = false;
    /**
     * Id of the last clicked view, set at the start of every onClick so handleClickAction can
     * repeat it after login.
     */
    private int clickedViewId = -1;

    // 点赞与评论
    private RelativeLayout thumbLayout;
    private ImageView thumbIcon;
    private TextView thumbCountText;

    /**
     * Comment whose like button was tapped last, kept so the like can be replayed after login.
     */
    private ArticleComment clickedComment = null;

    // 评论
    private RelativeLayout commentLayout;
    private TextView commentCountText;
    private CommentPopup commentDialog;

    private User currentUser;

    private RelativeLayout webWithShareLayout;
    private RelativeLayout hiddenLayout;

    /**
     * Loads the share thumbnail for WeChat targets. The bitmap comes back in onBitmapReady.
     */
    private ThumbnailLoader shareHelper;
    /**
     * WeChat button that started the thumbnail load, checked in onBitmapReady.
     */
    private int shareTargetId;

    private ImageView collectIcon; // 收藏图标

    private void resizeWebView(int contentHeight)
    {
        int webViewWidth = webView.getWidth();
        scale = webView.getScale();
        LinearLayout.LayoutParams webViewParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Content height times scale gives the pixel height. For example, 2000 at scale 1.5 gives
        // 3000 px, and with extraOffset 0 commentScrollY is also 3000.
        webViewParams.height = (int) (contentHeight * scale);
        webViewParams.width = webViewWidth;
        commentScrollY = (int) (contentHeight * scale + ScreenUtils.dpToPx(this, extraOffset));
        webView.setLayoutParams(webViewParams);
        // Leaves 45dp under the scroll view for the like and comment bar.
        setBottomMargin(getResources().getDimensionPixelSize(R.dimen.pp_45dp));

        // The check and the clear of pendingRefresh happen together under the lock, so only one
        // resize runs the refresh.
        synchronized (lock) {
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshArticleUi();
            }
        }
    }

    // 初始化分享缩略图加载
    private void initShareHelper()
    {
        // This activity is the callback, so a loaded thumbnail goes to onBitmapReady.
        shareHelper = new ThumbnailLoader(this);
        shareHelper.setCallback(this);
    }

    /**
     * 收藏/取消收藏
     */
    private void toggleFavorite()
    {
        // The requested status is the opposite of the current flag: 1 sends 0 (remove favorite),
        // anything else sends 1. Without a login the user goes to login with 1002, but the
        // favorite id is not one that handleClickAction replays.
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        if (currentUser.isLogin()) {
            showLoading(R.string.wait);
            int request_status;
            if (article.getFavorite() == 1) {
                request_status = 0;// 取消收藏
            } else {
                request_status = 1;// 收藏
            }
            NetHelper.create(this).favoriteArticle(article.getId(), "YOUR_CMS_APP_ID", currentUser.getIdentity(),
                    (short) request_status, new BeanCallback() {
                        @Override
                        public void onBeanResult(BeanResult result)
                        {
                            dismissLoading();
                            if (result.code == 1001) {
                                // The flag is checked again when the response arrives, so the
                                // local flag and the icon flip from whatever state the article has
                                // then.
                                if (article.getFavorite() == 0) {
                                    article.setFavorite((short) 1);
                                    collectIcon.setSelected(true);
                                    showToast(R.string.promt_collect_park_success); // 收藏成功
                                } else {
                                    article.setFavorite((short) 0);
                                    collectIcon.setSelected(false);
                                    showToast(R.string.promt_uncollect_park_success); // 取消收藏成功
                                }
                                // Sent only after a successful favorite change, not when the
                                // request fails.
                                sendAction(303);
                            } else {
                                if (handleResultError(result, false)) {
                                    showToastText(result.message);
                                }
                            }
                        }
                    });
        } else {
            // Request code 1002 sends the result to the login branch of onActivityResult.
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    private void refreshArticleUi()
    {
        // With no article, the bottom margin reserved by resizeWebView is removed again.
        if (article != null) {
            commentList.setVisibility(View.VISIBLE);
            // 点赞与评论
            if (article.getThumbed() == 1) {
                // 点赞做完了禁止再操作
                thumbIcon.setEnabled(false);
                // A liked article keeps the pressed icon and is disabled, so it cannot be liked
                // twice.
                thumbIcon.setImageResource(R.drawable.zan_article_press);
            } else {
                thumbIcon.setEnabled(true);
                thumbIcon.setImageResource(R.drawable.zan_article_normal);
            }
            thumbLayout.setVisibility(View.VISIBLE);

            thumbCountText.setText("" + article.getThumb());
            // Fixes the count view at its measured width, so changing the text does not resize it.
            int layout_width = commentCountText.getWidth();
            commentCountText.setWidth(layout_width);
            // Counts of 100 or more show as "99+". For example, 137 shows "99+" and 42 shows "42".
            if (article.getComment() >= 100) {
                commentCountText.setText("99+");
            } else {
                commentCountText.setText("" + article.getComment());
            }
            commentLayout.setVisibility(View.VISIBLE);

            // 处理点击事件
            if (clickedViewId != -1 && !shouldLoadWebUrl) {
                // After a login return, the saved click is replayed and comments are not loaded in
                // this call. On the first load, comment paging starts here.
                handleClickAction();
            } else {
                loadComments();
            }
        } else {
            setBottomMargin(0);
        }
    }

    private void loadComments()
    {
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        // Requests a page of 10 from the lastCommentTimestamp cursor. An anonymous user sends an
        // empty identity.
        if (article != null) {
            String identity = "";
            if (currentUser.isLogin()) {
                identity = currentUser.getIdentity();
            }

            NetHelper.create(this).getArticleCommentList(article.getId(), lastCommentTimestamp, (short) 0,
                    10, identity, new BeanCallback() {
                        @Override
                        public void onBeanResult(BeanResult result)
                        {
                            onCommentsLoaded(result);
                        }
                    });
        }
    }

    /**
     * Used on create and after login. The identity is empty when no user is logged in.
     */
    private void loadArticle()
    {
        /* 显示loading */
        showLoading(R.string.wait);
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        String identity = "";
        if (currentUser.isLogin()) {
            identity = currentUser.getIdentity();
        }
        NetHelper.create(this).getArticleDetail(articleId, identity, "YOUR_CMS_APP_ID", (short) 1, "",
                new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult result)
                    {
                        onArticleLoaded(result);
                    }

                });
    }

    private void onArticleLoaded(BeanResult result)
    {
        /* 关闭loading */
        Article article;
        dismissLoading();
        // Code 1001 means success. On any other code, article stays as it was.
        if (result.code == 1001) {
            // 先更改界面标题
            article = (Article) result.bean;
            this.article = article;
            // The title is stored in startUrl, which the share calls below pass as the share
            // title.
            startUrl = article.getTitle();
            originUrl = article.getDetail_url();
            if (article.getFavorite() == 1) {
                collectIcon.setSelected(true);
            } else {
                collectIcon.setSelected(false);
            }
            if (shouldLoadWebUrl) {
                /* 若果能成功重新加载原始url， 则在新页面加载结束后再更新 */
                loadOriginUrl(originUrl);
            } else {
                refreshArticleUi();
            }
        } else {
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    private void onThumbResult(BeanResult result)
    {
        // On success the local count goes up by one, rather than taking a count from the server.
        if (result.code == 1001) {
            // 广播通知更新界面
            sendActionWithData(305, article.getId() + "");
            article.setThumb(article.getThumb() + 1);
            thumbCountText.setText(article.getThumb() + "");
        } else {
            // Undoes the pressed, disabled icon that thumbArticle set before the request.
            thumbIcon.setImageResource(R.drawable.zan_article_normal);
            thumbIcon.setEnabled(true);

            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    private void onCommentsLoaded(BeanResult result)
    {
        /* 隐藏下拉更多loading */
        commentList.hideFooter();
        // Cleared first, so an error result leaves paging open for another try. The "no more" and
        // empty cases set it back to true.
        loadingComments = false;

        switch (result.code) {
        case 1001:
            // CMS 执行结果正常, 数据正常加载
            commentsLoadedOnce = true;
            List<ArticleComment> comments = (List<ArticleComment>) result.bean;
            // A full page of 10 means more may follow, so paging stays open. With 23 comments,
            // pages of 10, 10 and 3 arrive, and the third shows "no more".
            if (comments.size() == 10) {
                commentAdapter.addItems(comments);
            } else if (comments.size() > 0 && comments.size() < 10) {
                commentAdapter.addItems(comments);
                commentList.setFooterMessage(getString(R.string.pp_comments_no_more), false);
                loadingComments = true;
            } else if (comments.size() == 0 && commentAdapter.isItemsEmpty()) {
                // Zero comments with an empty list shows the empty-state footer, not "no more".
                commentList.setFooterMessage(getString(R.string.pp_comment_empty), true);
                loadingComments = true;
            } else {
                commentList.setFooterMessage(getString(R.string.pp_comments_no_more), false);
                loadingComments = true;
            }
            break;
        // 1002 is handled like an empty page, and paging is closed.
        case 1002:
            // CMS 执行结果正常, 但返回数据为空
            loadingComments = true;
            if (commentAdapter.isItemsEmpty()) {
                commentList.setFooterMessage(getString(R.string.pp_comment_empty), true);
            } else {
                commentList.setFooterMessage(getString(R.string.pp_comments_no_more), false);
            }
            break;
        default:
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
            break;
        }
        if (commentAdapter.getCount() > 0) {
            // Moves the cursor to the newest last item, including one just added by these results.
            lastCommentTimestamp = commentAdapter.items.get(commentAdapter.items.size() - 1).getCreate_timestamp();
        }
    }

    /* 继续处理之前记录的点击事件 */
    private void handleClickAction()
    {
        // Replays only these four click targets. A like on an article that is already liked is
        // skipped, and the comment popup opens here with hiddenLayout, where onClick passes null.
        switch (clickedViewId) {
        case R.id.iv_article_thumb:

            if (article.getThumbed() != 1) {
                thumbArticle();
            }
            break;
        case R.id.ll_zan:

            if (clickedComment != null) {
                thumbComment(clickedComment);
            }
            break;
        case R.id.tv_comment:

            commentDialog.showPopup(webWithShareLayout, hiddenLayout);
            break;
        case R.id.tv_send:

            sendComment();
            break;
        default:
            break;
        }
    }

    // 绑定View
    private void bindViews()
    {
        scrollView = (MyScrollView) findViewById(R.id.scroll);
        // Registers this activity, so scrolling reaches onReachBottom and onRemainingHeight.
        scrollView.setCallbackEvent(this);

        commentList = (MyListShareView) findViewById(R.id.listview);
        // Each comment row uses this item layout. The like and detail views carry their
        // ArticleComment in the view tag, which onClick reads.
        commentAdapter = new ArticleCommentAdapter(this, R.layout.act_webview_share_comment_item);
        commentList.setAdapter(commentAdapter);

        // 点赞与评论
        thumbLayout = (RelativeLayout) findViewById(R.id.rl_article_thumb);
        thumbIcon = (ImageView) findViewById(R.id.iv_article_thumb);
        thumbCountText = (TextView) findViewById(R.id.tv_article_thumb_num);

        commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        commentCountText = (TextView) findViewById(R.id.tv_comments_num);
    }

    private void initData()
    {
        loadArticle();
    }

    // 初始化评论框
    private void initCommentDialog()
    {
        commentDialog = new CommentPopup(this);
    }

    // 发表评论
    private void sendComment()
    {
        // A blank comment is rejected before the login check. The send button is disabled only
        // after that check.
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        final int article_id = article.getId();
        final String comment = commentDialog.getInputText();
        if (StringUtils.isBlank(comment)) {
            showToastText(getString(R.string.pp_comment_not_empty));
            return;
        }
        // 发送期间禁用发送按钮
        commentDialog.updateSendButton(false);

        if (currentUser.isLogin()) {
            /* 显示loading */
            showLoading(R.string.wait);
            NetHelper.create(this).postArticleComment(article_id, comment, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result)
                {
                    /* 关闭loading */
                    dismissLoading();
                    // The send button is turned back on only if text is still in the input.
                    // Success then clears the input anyway.
                    if (commentDialog != null && !StringUtils.isEmpty(commentDialog.getInputText())) {
                        // 恢复发送按钮
                        commentDialog.updateSendButton(true);
                    }
                    if (result.code == 1001) {
                        showToast(R.string.pp_comment_success);
                        commentDialog.clearInput();
                        commentDialog.dismiss();
                        ArticleComment resultComment = (ArticleComment) result.bean;
                        /* 将新评论加入列表 */
                        boolean wasEmpty = commentAdapter.isItemsEmpty();
                        commentAdapter.addItemFirst(resultComment);
                        // Keeps the local count and the "99+" cap the same as refreshArticleUi.
                        article.setComment(article.getComment() + 1);
                        if (article.getComment() >= 100) {
                            commentCountText.setText("99+");
                        } else {
                            commentCountText.setText("" + article.getComment());
                        }
                        if (wasEmpty) {
                            commentList
                                    .setFooterMessage(getString(R.string.pp_comments_no_more), false);
                        }
                        // 发表评论后自动滚动到相应的位置
                        scrollView.smoothScrollTo(0, commentScrollY);
                    } else {
                        if (handleResultError(result, false)) {
                            showToastText(result.message);
                        }
                    }
                }
            });
        } else {
            // The send button is restored before going to login. The saved tv_send click resends
            // the text after login.
            if (commentDialog != null && !StringUtils.isEmpty(commentDialog.getInputText())) {
                // 恢复发送按钮
                commentDialog.updateSendButton(true);
            }
            /* 跳转到登录页 */
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 1000 is acted on. Other results, such as cancel, are ignored.
        if (resultCode == 1000) {
            if (requestCode == 1002) {
                // Clearing shouldLoadWebUrl makes the reload call refreshArticleUi directly, which
                // replays clickedViewId.
                sendAction(303);
                shouldLoadWebUrl = false;
                loadArticle();
            } else if (requestCode == 2001) {
                // The comment returned by CommentDetailActivity replaces the list item with the
                // same id, if one exists.
                ArticleComment resultComment = (ArticleComment) data.getSerializableExtra("comment");
                if (resultComment != null) {
                    for (int i = 0; i < commentAdapter.items.size(); i++) {
                        if (commentAdapter.items.get(i).getId() == resultComment.getId()) {
                            commentAdapter.items.set(i, resultComment);
                            commentAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onClick(View v)
    {
        // Saved before the switch for every view, including ones handleClickAction does not
        // replay.
        clickedViewId = v.getId();
        switch (v.getId()) {
        // 收藏按钮
        case R.id.head_ibtn_collect:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.articleDetailFavoriteButtonTapCount,
                    AnalyticsEventKeys.imageTextMessageFavorites);
            if (checkNetwork()) {
                toggleFavorite();
            }
            break;
        case R.id.head_ibtn_right:
            // 分享
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.articlesDetailShare,
                    AnalyticsEventKeys.imageTextMessageShare);
            // The share popup is anchored to the page layout with the hidden layout.
            popStrategy.showShare(webWithShareLayout, findViewById(R.id.rl_hidden));
            break;
        case R.id.iv_article_thumb:
            // 点赞
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.articlesDetailLike,
                    AnalyticsEventKeys.imageTextMessageLike);
            if (checkNetwork()) {
                thumbArticle();
            }
            break;
        case R.id.ll_zan:
            // 点赞评论
            currentUser = AppApplication.getInstance().dataCacheManager.getUser();
            if (checkNetwork()) {
                // The row's tag holds its comment. It is saved so a login return can replay the
                // like.
                clickedComment = (ArticleComment) v.getTag();
                if (currentUser.isLogin()) {
                    thumbComment(clickedComment);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
            }
            break;
        case R.id.tv_comment:
            // 写评论
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.articlesDetailAddComment,
                    AnalyticsEventKeys.imageTextMessageComments);
            currentUser = AppApplication.getInstance().dataCacheManager.getUser();
            if (currentUser.isLogin()) {
                // This popup is opened without the hidden layout that the replay path passes.
                commentDialog.showPopup(webWithShareLayout, null);
            } else {
                startActivityForResult(buildLoginIntent(), 1002);
            }
            break;
        case R.id.tv_send:
            // 发表评论
            if (checkNetwork()) {
                sendComment();
            }
            break;
        case R.id.iv_shareByQQ:
        case R.id.iv_shareBySinaWeibo:
            // 分享到QQ/微博
            try {
                // QQ and Weibo share right away with a drawable icon. WeChat targets first need a
                // bitmap.
                shareByIconId(v.getId(), startUrl, shareUrl, currentUrl, socialShareUrl, R.drawable.pp_icon_rect);
                popStrategy.dismiss();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            break;
        case R.id.iv_shareByWeChat:
        case R.id.iv_shareByWeFriend:
            // 微信分享//分享到朋友圈
            shareTargetId = v.getId();
            popStrategy.dismiss();
            if (checkNetwork()) {
                // The share finishes in onBitmapReady after the thumbnail at socialShareUrl loads.
                shareHelper.setShowLoading(true);
                shareHelper.loadThumbnail(socialShareUrl);
            }
            break;
        case R.id.rl_comments_num:
            // 滚动到相应位置
            scrollView.smoothScrollTo(0, commentScrollY);
            break;
        case R.id.ll_article_comment_click:
            // 评论/总评详情
            if (checkNetwork()) {
                Intent intent = new Intent(this, CommentDetailActivity.class);
                intent.putExtra("article", article);
                ArticleComment comment = (ArticleComment) v.getTag();
                intent.putExtra("comment", comment);
                // The id is also sent separately. A changed comment comes back through request
                // 2001.
                intent.putExtra("comment_id", comment.getId());
                startActivityForResult(intent, 2001);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView and bindViews look up views.
        setContentView(R.layout.act_web_with_share);
        setPageTag("WebViewWithShareActivity");
        finishAfterLogin = false;

        // The article id comes from the "ext_normal6" extra, or -1 when it is missing.
        articleId = getIntent().getIntExtra("ext_normal6", -1);

        /* 初始化公共界面元素 */
        initView();
        /* 初始化界面元素 */
        bindViews();
        /* 初始化评论输入框 */
        initCommentDialog();

        // Starts the article request once views and the comment popup exist, because the callbacks
        // use them.
        initData();

        // 初始化分享弹出方案
        initPopStrategy();
        // 初始化分享缩略图加载
        initShareHelper();

        initialized = false;
    }

    @Override
    protected void initView()
    {
        super.initView();
        /* 基类初始化头部 */
        initHeader();

        webWithShareLayout = (RelativeLayout) findViewById(R.id.ll_web_with_share);
        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);

        collectIcon = (ImageView) findViewById(R.id.head_ibtn_collect);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps 50dp clear on each side of the centered title.
        titleParams.setMargins(ScreenUtils.dpToPx(this, 50), 0, ScreenUtils.dpToPx(this, 50), 0);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleParams);
    }

    @Override
    protected void onPageLoaded()
    {

    }

    @Override
    protected void adjustWebViewHeight(int height)
    {
        // The content height reaches this activity only through here.
        resizeWebView(height);
    }

    @Override
    protected void showErrorState()
    {
        // The scroll view is hidden too, so the comment area does not show without the page.
        webView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first moves back through the web view's history. A repeat count of 0 ignores
        // auto-repeated key events.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && event.getRepeatCount() == 0) {
            LogUtils.log("可以后退到上一个页面");
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        // With no history left, the first Back press closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRemainingHeight(int height)
    {
    }

    @Override
    public void onReachBottom(boolean isReach)
    {
        if (!commentsLoadedOnce) {
            return;
        }
        // Pages only at the bottom, with a network, an article, no request running and a nonzero
        // cursor.
        if (checkNetwork() && article != null && isReach) {
            if (!loadingComments && lastCommentTimestamp > 0) {
                loadingComments = true;
                commentList.showLoading();
                loadComments();
            }
        }
    }

    @Override
    public void onShareComplete(String platform)
    {

    }

    @Override
    public void onShareCancel(String platform)
    {

    }

    public void thumbArticle()
    {
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        if (currentUser.isLogin()) {
            // The pressed, disabled state is set before the request, and onThumbResult undoes it
            // on failure.
            thumbIcon.setImageResource(R.drawable.zan_article_press);
            thumbIcon.setEnabled(false);
            NetHelper.create(this).likeArticle(article.getId(), (short) 1, new BeanCallback() {
                @Override
                public void onBeanResult(BeanResult result)
                {
                    onThumbResult(result);
                }
            });
        } else {
            /* 跳转到登录页 */
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    public void thumbComment(final ArticleComment comment)
    {
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();

        // The comment is marked liked before the login check, and the list redraws at once.
        comment.setThumbed(1);
        commentAdapter.notifyDataSetChanged();

        if (currentUser.isLogin()) {
            NetHelper.create(this).likeComment(comment.getArticle_id(), comment.getId(), (short) 1,
                    new BeanCallback() {

                        @Override
                        public void onBeanResult(BeanResult result)
                        {
                            if (result.code == 1001) {
                                ArticleComment resultComment = (ArticleComment) result.bean;
                                // On success, the count comes from the server's comment.
                                comment.setThumb(resultComment.getThumb());
                                comment.setThumbed(1);

                                commentAdapter.notifyDataSetChanged();
                            } else {
                                // On failure, the optimistic mark is removed.
                                comment.setThumbed(0);
                                commentAdapter.notifyDataSetChanged();
                                if (handleResultError(result, false)) {
                                    showToastText(result.message);
                                }
                            }
                        }
                    });
        } else {
            // 跳转到登录页
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    public void setBottomMargin(int bottomMargin)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Replaces all four margins, so the left, top and right margins become 0.
        params.setMargins(0, 0, 0, bottomMargin);
        scrollView.setLayoutParams(params);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        // Only these two ids finish a share. Both pass the bitmap with the title stored in
        // startUrl.
        if (shareTargetId == R.id.iv_shareByWeChat) {
            /* 分享到微信好友 */
            shareByIconIdWithBitmap(shareTargetId, startUrl, shareUrl, currentUrl, socialShareUrl, bitmap);
        } else if (shareTargetId == R.id.iv_shareByWeFriend) {
            /* 分享到微信朋友圈 */
            shareByIconIdWithBitmap(shareTargetId, startUrl, shareUrl, currentUrl, socialShareUrl, bitmap);
        }
    }
}
