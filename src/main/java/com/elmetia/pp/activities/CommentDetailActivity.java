/*
 * Shows one article comment with its like avatars and a paged list of replies, and lets the user
 * like it or reply to it or to one of its replies. The data arrives either as serialized article
 * and comment extras or by fetching the comment by id. fillCommentViews then binds the header and,
 * on first load, requests the like list and the first reply page. Later pages follow
 * scroll-to-bottom through onReachBottom, gated by the loading flag. Actions that need login start
 * the login screen with request 1002; a 1000 result reloads the comment with firstLoad false, so
 * handlePendingAction replays the click stored in lastClickedId.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.CommentDetailAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.views.CommentPopup;
import com.elmetia.pp.views.MyListShareView;
import com.elmetia.pp.views.MyScrollView;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

/**
 * 文章评论详情
 */
public class CommentDetailActivity extends BaseActivity implements MyScrollView.MyScrollCallback {
    private ImageView articleTitleImage;
    private TextView articleTitleText;
    private ImageView commentAvatar;
    private TextView commentName;
    private TextView commentTime;
    private TextView commentContent;
    private ImageView commentZanIcon;
    private TextView commentZanText;
    private ImageView commentIcon;
    private TextView commentCountText;
    private RelativeLayout zanListLayout;
    private LinearLayout zanAvatarContainer;
    private LinearLayout commentTagLayout;
    private MyListShareView listView;

    private RelativeLayout sendCommentLayout;
    private TextView sendCommentHint;// 回复x的评论
    private RelativeLayout commentDetailLayout;
    private RelativeLayout hiddenLayout;

    private CommentDetailAdapter commentAdapter;

    private Article article;
    private ArticleComment comment;
    private ArticleComment clickedComment;

    /**
     * Replaced wholesale by onZanListLoaded and read only by showZanAvatars.
     */
    private List<ArticleComment> zanUsers = new ArrayList<ArticleComment>();
    /**
     * Replies posted from this screen; they are filtered out of later pages, offset insertion
     * positions in insertReply, and are appended to the followers returned on back.
     */
    private List<ArticleComment> repliedComments = new ArrayList<ArticleComment>();// 已经回复的评论
    /**
     * Every comment returned by a reply page, including ones also present in repliedComments.
     */
    private List<ArticleComment> loadedComments = new ArrayList<ArticleComment>();// 已经加载过的评论

    private CommentPopup replyDialog;

    private MyScrollView scrollView;

    /**
     * True while a page request is pending, and also left true after the last page so that
     * onReachBottom stops requesting.
     */
    private boolean loading = false;
    /**
     * View id of the most recent click, replayed by handlePendingAction after a login round trip.
     */
    private int lastClickedId = -1;
    private View clickedView;
    /**
     * Paging cursor sent to getArticleComments: it starts at the main comment's create timestamp
     * and then moves to the last returned item's timestamp after each page.
     */
    private long lastTimestamp = 0;

    private User currentUser;

    private RelativeLayout messageLayout;
    private ImageView messageIcon;
    private TextView messageText;

    /**
     * Cleared after returning from login, so that fillCommentViews replays the pending action
     * instead of reloading the like list and reply pages.
     */
    private boolean firstLoad = true;// 是否是第一次加载标记

    /**
     * Set to -1 when the comment came as a serialized extra rather than an id to fetch.
     */
    private long commentId;

    /**
     * 显示点赞列表
     */
    private void showZanAvatars() {
        // Old avatars are removed first, so repeated calls (a like reloads the list) do not
        // duplicate them.
        zanAvatarContainer.removeAllViews();

        if (zanUsers.size() > 0) {
            zanListLayout.setVisibility(View.VISIBLE);

            // 计算可以显示的点赞人数
            int avatarNum = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 126)) / ScreenUtils.dip2px(this, 40);

            // Each avatar takes a 40dp slot (30dp image plus 10dp margin) out of the width left
            // after 126dp; e.g. 1080px at density 3 gives (1080-378)/120 = 5 avatars at most.
            for (int i = 0; i < zanUsers.size() && i < avatarNum; i++) {
                ImageView avatar = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = ScreenUtils.dip2px(this, 30);
                params.height = ScreenUtils.dip2px(this, 30);
                params.gravity = Gravity.CENTER_VERTICAL;

                // Only the slot at index avatarNum-1 loses its right margin; with fewer users than
                // slots, the last avatar shown keeps its margin.
                if (i != avatarNum - 1) {// 不是最后一个圆形头像
                    // 点赞头像右间距10dp
                    params.setMargins(0, 0, ScreenUtils.dip2px(this, 10), 0);// 左上右下
                }

                avatar.setLayoutParams(params);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setBackgroundResource(R.drawable.pp_default_avatar_02);

                // 如果圆形头像有数据，则加载显示
                if (!StringUtils.isEmpty(zanUsers.get(i).getAvatar())) {
                    ImageLoader.getInstance().displayImage(zanUsers.get(i).getAvatar(), avatar, ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02, new CircleBitmapDisplayer()));
                }

                // 添加显示的圆形头像
                zanAvatarContainer.addView(avatar, i);
            }
        }

        // The non-empty branch above makes the row visible, so this only handles an empty list.
        if (zanUsers.size() == 0) {
            zanListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 点赞列表加载结束回调
     */
    private void onZanListLoaded(BeanResult result) {
        // Code 1001 carries a list of likers as the bean; any other code just hides the row.
        if (result.code == 1001) {
            zanUsers = (List<ArticleComment>) result.bean;
            showZanAvatars();
        } else {
            zanListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 评论列表加载结束回调
     */
    private void onCommentsLoaded(final BeanResult result) {
        // The flag is cleared here; the branches below set it back to true once no further page is
        // expected.
        listView.hideFooter();
        loading = false;
        if (result.code == 1001) {
            commentTagLayout.setVisibility(View.VISIBLE);

            List<ArticleComment> comments = (List<ArticleComment>) result.bean;
            // The full page is recorded before de-duplication, while the items copy below is what
            // the adapter actually receives.
            loadedComments.addAll(comments);

            List<ArticleComment> items = new ArrayList<ArticleComment>();
            items.addAll(comments);

            // 从新评论列表中移除已经回复过的评论
            for (ArticleComment comment : comments) {
                // Matching is by id, so a reply already inserted locally by onReplySent is not
                // shown twice when its page arrives; removal happens on the items copy, so
                // iterating comments stays valid.
                for (ArticleComment articleComment : repliedComments) {
                    if (comment.getId() == articleComment.getId()) {
                        items.remove(comment);
                        break;
                    }
                }
            }

            if (comments.size() > 0) {
                // Only an empty page leaves the cursor unchanged.
                lastTimestamp = comments.get(comments.size() - 1).getCreate_timestamp();
            }

            // 本次请求获得了小于10个的数据，表示已经是最后一页
            if (comments.size() == 10) {
                // A full page of 10 means more may follow, so loading stays false and the next
                // bottom reach fetches again; e.g. 7 items take the branch below and end paging.
                commentAdapter.addItems(items);
            } else if (comments.size() > 0 && comments.size() < 10) {
                commentAdapter.addItems(items);
                listView.setFooterMessage(getString(R.string.pp_comments_reply_no_more), false);
                loading = true;
            } else if (comments.size() == 0 && commentAdapter.isItemsEmpty()) {// 总共返回0条评论/回复
                // Nothing was ever loaded, so the reply list and its tag header are hidden
                // entirely.
                listView.setFooterMessage(getString(R.string.pp_comments_reply_no_more), true);
                commentTagLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loading = true;
            } else {
                // An empty page after earlier items only marks the end of the list.
                listView.setFooterMessage(getString(R.string.pp_comments_reply_no_more), false);
                loading = true;
            }
        } else if (result.code == 1002) {// 没有数据
            // Code 1002 means no data; paging ends the same way as for an empty 1001 page.
            loading = true;
            if (commentAdapter.isItemsEmpty()) {// 若无数据则隐藏头部
                listView.setFooterMessage(getString(R.string.pp_comments_reply_no_more), true);
                commentTagLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            } else {
                listView.setFooterMessage(getString(R.string.pp_comments_reply_no_more), false);
            }
        } else {
            // Other codes go to the shared error handler, and the server message is toasted only
            // when it returns true.
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    @Override
    public void onRemainingHeight(int height) {
    }

    /**
     * Runs only from fillCommentViews after the comment is reloaded following login, replaying the
     * click that required login; tv_send re-sends whatever text is still in the reply dialog.
     */
    private void handlePendingAction() {
        LogUtils.debug("handleLoginIntent called");
        switch (lastClickedId) {
            case R.id.iv_comment_comment:
            case R.id.tv_send_comment:
                replyDialog.showReply(commentDetailLayout, null, comment, true);
                break;
            case R.id.iv_comment_zan:
                toggleZan(comment, R.id.iv_comment_zan);
                break;
            case R.id.ll_article_comment_click:
                replyDialog.showReply(commentDetailLayout, null, clickedComment, false);
                break;
            case R.id.ll_zan:
                if (clickedComment != null) {
                    toggleZan(clickedComment, R.id.ll_zan);
                }
                break;
            case R.id.tv_send:
                sendReply();
                break;
            default:
                break;
        }
    }

    private void onReplySent(BeanResult result) {
        // sendReply disabled the send button, so it is re-enabled here whenever the dialog still
        // holds text, on success or failure.
        dismissLoading();

        if (replyDialog != null) {
            boolean isEmpty = StringUtils.isEmpty(replyDialog.getInputText());
            if (!isEmpty) {
                replyDialog.updateSendButton(true);
            }
        }

        if (result.code == 1001) {
            showToast(R.string.pp_comment_reply_success);
            commentTagLayout.setVisibility(View.VISIBLE);
            replyDialog.clearInput();
            replyDialog.dismiss();

            ArticleComment addedComment = (ArticleComment) result.bean;
            // Recorded before insertReply runs, so insertReply's count of replies to the same
            // target already includes this one.
            repliedComments.add(addedComment);

            // 如果是评论文章，则在列表最后添加；如果是回复用户，则插入到被回复的评论之后
            if (replyDialog == null || replyDialog.getReplyComment() != comment) {
                // The target is compared by reference to the main comment: a reply to another
                // reply is inserted after its target, while a reply to the main comment is
                // appended at the end.
                insertReply(addedComment);
            } else {
                commentAdapter.addItem(addedComment);
            }

            // The reply count is bumped locally rather than re-fetched.
            comment.setComment(comment.getComment() + 1);
            commentCountText.setText(comment.getComment() + "");

            // The list may have been hidden by an earlier empty load.
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }
        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

    /**
     * Requires article and comment to be set; it is called from onCreate with extras or after a
     * fetched comment arrives.
     */
    private void fillCommentViews() {
        articleTitleText.setText(article.getTitle());
        commentName.setText(comment.getUserName());
        // 回复XXX的评论
        sendCommentHint.setHint("回复 " + comment.getUserName() + " 的评论...");
        commentTime.setText(comment.getCreate_time());
        commentContent.setText(comment.getContent());

        // 加载文章标题图片
        if (!StringUtils.isEmpty(article.getHead_image())) {
            com.elmetia.pp.helpers.ImageLoaderHelper.displayImageWithOptions(article.getHead_image(), articleTitleImage, ImageLoaderHelper.getInstance().getFadeInOptions(ImageScaleType.IN_SAMPLE_INT, R.drawable.pp_default_article_head_img));
        }
        ImageLoader.getInstance().displayImage(comment.getAvatar(), commentAvatar, ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02, new CircleBitmapDisplayer()));

        // A count of zero shows a label instead of the number; the same applies to the reply count
        // below.
        if (comment.getThumb() == 0) {
            commentZanText.setText("赞");
        } else {
            commentZanText.setText(comment.getThumb() + "");
        }

        if (comment.getComment() == 0) {
            commentCountText.setText("评论");
        } else {
            commentCountText.setText(comment.getComment() + "");
        }

        // A comment already liked (thumbed 1) gets a disabled icon, so it cannot be liked again.
        if (comment.getThumbed() == 1) {
            commentZanIcon.setImageResource(R.drawable.zan_item_comment_press);
            commentZanIcon.setEnabled(false);
        } else {
            commentZanIcon.setImageResource(R.drawable.zan_item_comment_normal);
            commentZanIcon.setEnabled(true);
        }

        // On first load the reply cursor starts at the main comment's timestamp and both lists are
        // requested; after a login return the lists are kept and the pending click is replayed.
        if (firstLoad) {
            lastTimestamp = comment.getCreate_timestamp();
            loadZanList();
            loadComments(comment);
        } else {
            handlePendingAction();
        }

        scrollView.setVisibility(View.VISIBLE);
        sendCommentLayout.setVisibility(View.VISIBLE);
    }

    private void initReplyDialog() {
        replyDialog = new CommentPopup(this);
    }

    private void initMessageView() {
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        messageText = (TextView) findViewById(R.id.tv_message);
    }

    // 发送回复
    private void sendReply() {
        // The cached user is re-read on each call because login state may have changed since the
        // last one.
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        String replyText = replyDialog.getInputText();

        // isBlank also rejects whitespace-only text.
        if (StringUtils.isBlank(replyText)) {
            showToastText(getString(R.string.pp_comment_reply_not_empty));
            return;
        }

        // 设置发送按钮不可点
        replyDialog.updateSendButton(false);

        if (currentUser.isLogin()) {
            long replyToId;
            int articleCommentType;

            // Replying to the main comment posts type 0 with reply-to id 0; replying to any other
            // comment posts type 1 with that comment's id.
            if (replyDialog != null && replyDialog.getReplyComment() == comment) {
                replyToId = 0;
                articleCommentType = 0;// 评论文章
            } else {
                replyToId = replyDialog.getReplyComment().getId();
                articleCommentType = 1;// 回复用户
            }

            NetHelper.create(this).postComment(article.getId(), replyText, comment.getId(), replyToId, (short) articleCommentType, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    onReplySent(result);
                }
            });
        } else {
            // When not logged in, the send button is restored and login is started with request
            // 1002; after login, tv_send is replayed through handlePendingAction.
            if (replyDialog != null) {
                boolean isEmpty = StringUtils.isEmpty(replyDialog.getInputText());
                if (!isEmpty) {
                    replyDialog.updateSendButton(true);
                }
            }
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    /**
     * Finds the target's index in the adapter, then shifts past replies already posted to that
     * target; e.g. target at index 2, first reply: count 1, so it goes to 3; a second reply counts
     * 2 and goes to 4. If the target is not in the adapter, nothing is inserted.
     */
    private void insertReply(ArticleComment reply) {
        long replyToId = reply.getReply_to_id();

        for (int i = 0; i < commentAdapter.items.size(); i++) {
            if (commentAdapter.items.get(i).getId() == replyToId) {
                // The reply is linked to the dialog's target, which is the comment the user
                // replied to.
                reply.setReply_to_comment(replyDialog.getReplyComment());

                // replyToId的位置确定，这里判断添加新回复的位置
                int repairCount = 0;
                for (int j = 0; j < repliedComments.size(); j++) {
                    if (replyToId == repliedComments.get(j).getReply_to_id()) {
                        repairCount++;
                    }
                }
                int realAddPosition = i + repairCount;
                commentAdapter.addComment(realAddPosition, reply);
                break;
            }
        }
    }

    /**
     * Used when the comment fetch fails, showing the server message in the error layout.
     */
    private void showMessage(String message) {
        messageText.setText(message);
        messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds all views once; fillCommentViews and the callbacks rely on these fields being
     * non-null.
     */
    private void initView() {
        initHeader();
        titleText.setText(getString(R.string.pp_comment_detail_title));

        commentDetailLayout = (RelativeLayout) findViewById(R.id.rl_comment_detail);
        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
        listView = (MyListShareView) findViewById(R.id.listview);

        commentAdapter = new CommentDetailAdapter(this, R.layout.act_comment_detail_item);
        listView.setAdapter(commentAdapter);

        scrollView = (MyScrollView) findViewById(R.id.scroll);
        scrollView.setCallbackEvent(this);

        articleTitleImage = (ImageView) findViewById(R.id.iv_article_title);
        articleTitleText = (TextView) findViewById(R.id.tv_article_title);

        commentAvatar = (ImageView) findViewById(R.id.iv_avatar_comment);
        commentName = (TextView) findViewById(R.id.tv_comment_name);
        commentTime = (TextView) findViewById(R.id.tv_comment_time);
        commentContent = (TextView) findViewById(R.id.tv_comment_content);
        commentZanIcon = (ImageView) findViewById(R.id.iv_comment_zan);
        commentZanText = (TextView) findViewById(R.id.tv_comment_zan);
        commentIcon = (ImageView) findViewById(R.id.iv_comment_comment);
        commentCountText = (TextView) findViewById(R.id.tv_comment_comment);
        zanListLayout = (RelativeLayout) findViewById(R.id.rl_list_zan);
        zanAvatarContainer = (LinearLayout) findViewById(R.id.ll_list_zan);
        commentTagLayout = (LinearLayout) findViewById(R.id.ll_comment_tag);
        sendCommentLayout = (RelativeLayout) findViewById(R.id.rl_send_comment);
        sendCommentHint = (TextView) findViewById(R.id.tv_send_comment);
    }

    /**
     * Requests type 1 entries, 10 at a time, older than lastTimestamp; identity stays empty for
     * anonymous users, and nothing is sent until article is known.
     */
    private void loadComments(ArticleComment comment) {
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        if (article != null) {
            String identity = "";
            if (currentUser.isLogin()) {
                identity = currentUser.getIdentity();
            }

            // 正在请求
            loading = true;
            NetHelper.create(this).getArticleComments(article.getId(), comment.getId(), lastTimestamp, (short) 1, 10, identity, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    onCommentsLoaded(result);
                }
            });
        }
    }

    /**
     * The loading dialog shown here is dismissed in onCommentLoaded.
     */
    private void loadComment() {
        showLoading(R.string.wait);
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        String identity = "";
        if (currentUser.isLogin()) {
            identity = currentUser.getIdentity();
        }
        NetHelper.create(this).getArticleComment(commentId, identity, new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                onCommentLoaded(result);
            }
        });
    }

    /**
     * 加载点赞列表
     */
    private void loadZanList() {
        // Always requests the first 10 likers (type 0, cursor Long.MAX_VALUE); the full list is
        // paged in CommentThumbListActivity.
        NetHelper.create(this).getCommentPage(comment.getId(), article.getId(), Long.MAX_VALUE, (short) 0, 10, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onZanListLoaded(result);
            }
        });
    }

    /**
     * On success, both comment and article are replaced from the response; a comment without a
     * nested article renders nothing.
     */
    private void onCommentLoaded(BeanResult result) {
        dismissLoading();
        if (result.code == 1001) {
            comment = (ArticleComment) result.bean;
            if (comment.getArticle() != null) {
                article = comment.getArticle();
                commentId = comment.getId();
                if (article != null) {
                    article.getId();
                }
                fillCommentViews();
            }
        } else {
            showMessage(result.message);
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    // 点赞
    public void toggleZan(final ArticleComment comment, final int clickId) {
        // The like is shown optimistically before the request, on the header icon or on the
        // adapter item depending on clickId, and reverted if the server rejects it.
        currentUser = AppApplication.getInstance().dataCacheManager.getUser();
        if (currentUser.isLogin()) {
            if (clickId == R.id.iv_comment_zan) {
                commentZanIcon.setImageResource(R.drawable.zan_item_comment_press);
                commentZanIcon.setEnabled(false);
            } else if (clickId == R.id.ll_zan) {
                comment.setThumbed(1);
                commentAdapter.notifyDataSetChanged();
            }

            // Action type 1 is sent for a like.
            NetHelper.create(this).likeComment(comment.getArticle_id(), comment.getId(), (short) 1, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    if (result.code == 1001) {
                        ArticleComment updateComment = (ArticleComment) result.bean;

                        // For the main comment the count is incremented locally and the like
                        // avatars are reloaded; for a list item the server's returned count is
                        // used.
                        if (clickId == R.id.iv_comment_zan) {
                            CommentDetailActivity.this.comment.setThumb(CommentDetailActivity.this.comment.getThumb() + 1);
                            CommentDetailActivity.this.comment.setThumbed(1);
                            commentZanIcon.setImageResource(R.drawable.zan_item_comment_press);
                            commentZanIcon.setEnabled(false);
                            commentZanText.setText(CommentDetailActivity.this.comment.getThumb() + "");
                            loadZanList();
                        } else if (clickId == R.id.ll_zan) {
                            comment.setThumb(updateComment.getThumb());
                            comment.setThumbed(1);
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Failure restores the unliked state that was set optimistically above.
                        if (clickId == R.id.iv_comment_zan) {
                            comment.setThumbed(0);
                            commentZanIcon.setImageResource(R.drawable.zan_item_comment_normal);
                            commentZanIcon.setEnabled(true);
                        } else if (clickId == R.id.ll_zan) {
                            comment.setThumbed(0);
                            commentAdapter.notifyDataSetChanged();
                        }

                        if (handleResultError(result, false)) {
                            showToastText(result.message);
                        }
                    }
                }
            });
        } else {
            // Login is started with request 1002; on return, onActivityResult reloads the comment
            // and handlePendingAction retries the like.
            startActivityForResult(buildLoginIntent(), 1002);
        }
    }

    @Override
    public void onReachBottom(boolean scrollStatus) {
        // Loads more only when online, when the article is known and when no request is pending or
        // paging has not ended.
        if (!checkNetwork()) {
            return;
        }
        if (article == null) {
            return;
        }

        if (scrollStatus && !loading) {
            listView.showLoading();

            // 正在请求
            loading = true;
            loadComments(comment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("onActivityResult called");
        // Only result 1000 for request 1002 (the login flow) is handled; it refetches the comment,
        // and the views are refilled with the pending action replayed.
        switch (resultCode) {
            case 1000:
                switch (requestCode) {
                    case 1002:
                        firstLoad = false;
                        loadComment();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The comment is returned to the caller with result 1000, carrying up to three followers:
        // loaded replies first, then those posted here; e.g. 2 loaded plus 2 posted gives both
        // loaded and the first posted. With none, followers are left as they were.
        if (comment != null) {
            Intent intent = new Intent();

            List<ArticleComment> items = new ArrayList<ArticleComment>();
            items.addAll(loadedComments);
            items.addAll(repliedComments);

            // 为comment设置followers信息
            if (!CollectionUtils.isEmpty(items)) {
                if (items.size() > 3) {
                    List<ArticleComment> temps = new ArrayList<ArticleComment>();
                    for (int i = 0; i < 3; i++) {
                        temps.add(items.get(i));
                    }
                    comment.setFollowers(temps);
                } else {
                    comment.setFollowers(items);
                }
            }

            intent.putExtra("comment", comment);
            setResult(1000, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        // Every click is recorded, even ones that need no login, so handlePendingAction can replay
        // it after login.
        lastClickedId = v.getId();
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_article_title:
                if (article == null) {
                    break;
                }
                Intent intent = new Intent(this, WebViewWithShareActivity.class);
                intent.putExtra("ext_normal1", article.getDetail_url());
                intent.putExtra("ext_normal2", article.getTitle());
                if (!StringUtils.isBlank(article.getDetail_scheme())) {
                    // After the prefix is removed, the rest of the scheme is parsed as an integer;
                    // if it is not one, the extra is left out.
                    try {
                        intent.putExtra("ext_normal6", Integer.parseInt(article.getDetail_scheme().replace("parking://app/cheshenghuo?id=", "")));
                    } catch (NumberFormatException e) {
                        LogUtils.debug("detail scheme id not numeric");
                    }
                }
                startIntentIfOnlineNoResult(intent, false);
                break;
            case R.id.iv_avatar_comment:
                // The avatar's on-screen position, size and url are passed to the image viewer;
                // overridePendingTransition(0, 0) below turns off the default window animation.
                intent = new Intent(this, BigImageActivity.class);
                int[] location = new int[2];
                commentAvatar.getLocationOnScreen(location);
                intent.putExtra("ext_normal1", location[0]);// 传递图片左上角的坐标值x
                intent.putExtra("ext_normal2", location[1]);// 传递图片左上角的坐标值y
                intent.putExtra("ext_normal3", commentAvatar.getWidth());// 传递图片的宽度
                intent.putExtra("ext_normal4", commentAvatar.getHeight());// 传递图片的高度
                intent.putExtra("ext_normal5", comment.getAvatar());// 传递图片的url
                intent.putExtra("ext_normal6", "CommentDetailActivity");
                intent.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.iv_comment_zan:
                currentUser = AppApplication.getInstance().dataCacheManager.getUser();
                if (currentUser.isLogin()) {
                    toggleZan(comment, R.id.iv_comment_zan);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
                break;
            case R.id.iv_comment_comment:
            case R.id.tv_send_comment:
                currentUser = AppApplication.getInstance().dataCacheManager.getUser();
                if (currentUser.isLogin()) {
                    replyDialog.showReply(commentDetailLayout, null, comment, true);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
                break;
            case R.id.rl_list_zan:
                Intent intent2 = new Intent(this, CommentThumbListActivity.class);
                intent2.putExtra("comment", comment);
                intent2.putExtra("article", article);
                startActivity(intent2);
                break;
            case R.id.ll_article_comment_click:
                // 回复别人的评论
                currentUser = AppApplication.getInstance().dataCacheManager.getUser();
                // The target comment comes from the clicked view's tag, and is stored so it can be
                // replied to after a login return.
                clickedComment = (ArticleComment) v.getTag();
                if (currentUser.isLogin()) {
                    replyDialog.showReply(commentDetailLayout, null, clickedComment, false);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
                break;
            case R.id.ll_zan:
                clickedComment = (ArticleComment) v.getTag();
                currentUser = AppApplication.getInstance().dataCacheManager.getUser();
                if (currentUser.isLogin()) {
                    toggleZan(clickedComment, R.id.ll_zan);
                } else {
                    startActivityForResult(buildLoginIntent(), 1002);
                }
                break;
            case R.id.tv_send:
                // The reply is sent only when a network is available; login is checked inside
                // sendReply.
                if (checkNetwork()) {
                    sendReply();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_detail);
        setPageTag("CommentDetailActivity");
        finishAfterLogin = false;
        // -1 is the default when no id extra is given, which selects the serialized article and
        // comment extras below.
        commentId = getIntent().getLongExtra("comment_id", -1);
        getIntent().getIntExtra("article_id", -1);
        initView();
        initReplyDialog();
        initMessageView();
        // With extras the views are filled immediately; otherwise the comment is fetched by id and
        // filled in onCommentLoaded.
        if (commentId == -1) {
            article = (Article) getIntent().getSerializableExtra("article");
            comment = (ArticleComment) getIntent().getSerializableExtra("comment");
            commentId = comment.getId();
            LogUtils.debug(JSON.toJSONString(article));
            LogUtils.debug(JSON.toJSONString(comment));
            fillCommentViews();
        } else {
            loadComment();
        }
    }
}
