/*
 * Binds one comment on a comment detail list: the content with an optional "回复target：" prefix
 * whose target name is coloured, plus the time, name, capped like count, a tappable avatar and the
 * like state. addComment inserts a comment at a chosen index and redraws the list, so position 0
 * puts a new comment first.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BigImageActivity;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import lib.text.util.StringUtils;

public class CommentDetailAdapter extends BaseListAdapter<ArticleComment> {
    public CommentDetailAdapter(Context context, int itemResId) {
        super(context, itemResId);
    }

    /**
     * Only the target name is coloured, while the reply word and the content stay plain. Example:
     * "回复" + "Bob：" + "ok" is 8 characters, and the span covers 2 to 6, which includes the
     * full-width colon.
     */
    private SpannableStringBuilder buildReplyText(String replyText, String replyToName, String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(replyText + replyToName + content);
        // 高亮被回复者昵称
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_reply_name_color)),
                replyText.length(), replyText.length() + replyToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    /**
     * 添加评论
     * @param position 添加评论的位置
     * @param comment 评论实体
     */
    public void addComment(int position, ArticleComment comment) {
        // A null comment is ignored and nothing is redrawn. Otherwise position follows the usual
        // rule for inserting into a list, from 0 up to the current size.
        if (null != comment) {
            items.add(position, comment);    //0置顶
            // The whole list is redrawn so the inserted row appears.
            notifyDataSetChanged();
        }
    }
    @Override
    public void bindView(ViewHolder holder, final ArticleComment item) {
    // A reply with a non-null target gets the coloured prefix, and its content is passed
    // untrimmed. Every other case shows only the trimmed content. The author's name is never part
    // of this text, because it goes to tv_name.
    if (item.getReply() == 1) {
        ArticleComment item_reply = item.getReply_to_comment();
        if (item_reply != null) {
            holder.setText(R.id.tv_content, buildReplyText("回复", item_reply.getUserName() + "：", item.getContent()));
        }else{
            holder.setText(R.id.tv_content, item.getContent().trim());
        }
    }else{
        holder.setText(R.id.tv_content, item.getContent().trim());
    }

        holder.setText(R.id.tv_time, item.getCreate_time());
        holder.setText(R.id.tv_name, item.getUserName());
        // 点赞数超过99，显示99+
        if (item.getThumb() >= 100) {
            // Counts of 100 and more show "99+".
            holder.setText(R.id.tv_zan, "99+");
        } else {
            holder.setText(R.id.tv_zan, item.getThumb() + "");
        }
        //加载图片
        final ImageView avatarView = (ImageView) holder.findView(R.id.iv_avatar);
        final String avatarUrl = item.getAvatar();
        ImageLoader.getInstance()
                .displayImage(item.getAvatar(), avatarView,
                        ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02,
                                new CircleBitmapDisplayer()));
        StringUtils.isEmpty(item.getAvatar());
        // Launches the same viewer as the article list, but passes "CommentDetailActivity" under
        // ext_normal6. context must be an Activity because of the cast after startActivity.
        avatarView.setOnClickListener(new View.OnClickListener() { // 点击头像查看大图
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigImageActivity.class);
                int[] location = new int[2];
                avatarView.getLocationOnScreen(location);
                intent.putExtra("ext_normal1", location[0]);
                intent.putExtra("ext_normal2", location[1]);
                intent.putExtra("ext_normal3", avatarView.getWidth());
                intent.putExtra("ext_normal4", avatarView.getHeight());
                intent.putExtra("ext_normal5", avatarUrl);
                intent.putExtra("ext_normal6", "CommentDetailActivity");
                intent.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        // Thumbed 1 shows the pressed icon and disables the like area. Both branches set both
        // properties, so a reused holder does not keep the previous item's state.
        if (item.getThumbed() == 1) {
            holder.setImageResource(R.id.iv_zan, R.drawable.zan_item_comment_press);
            holder.findView(R.id.ll_zan).setEnabled(false);
        } else {
            holder.setImageResource(R.id.iv_zan, R.drawable.zan_item_comment_normal);
            holder.findView(R.id.ll_zan).setEnabled(true);
        }

        holder.setTag2(R.id.tv_content, item);
        holder.setTag2(R.id.ll_zan, item);
        holder.setTag2(R.id.ll_article_comment_click, item);
}

}
