/*
 * Fills one comment row in a list: the comment text, time, name, capped like and reply counts, a
 * round avatar that opens a full-size viewer on tap, and a preview of up to three replies.
 * bindView reads one ArticleComment and writes everything into the row's ViewHolder. Each reply
 * line is built by one of the two Spannable builders, chosen by whether that reply points at
 * another comment, and the builders colour the nicknames. Which preview lines appear depends on
 * both the follower list size and the total reply count. Any combination not handled hides the
 * whole preview block.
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

import java.util.List;

import common.collection.util.CollectionUtils;

public class ArticleCommentAdapter extends BaseListAdapter<ArticleComment> {

    public ArticleCommentAdapter(Context context, int itemResId) {
        super(context, itemResId);
    }

    /**
     * 构建评论者名称高亮 Spannable（仅名称变色）
     */
    private SpannableStringBuilder buildNameSpan(String name, String content) {
        // Only the first name.length() characters are coloured, and callers append ":" to the name
        // so the colon takes the name's colour. Example: name "Tom:" and content "hi" give
        // "Tom:hi", with characters 0 to 4 coloured and "hi" in the default colour. name must not
        // be null because its length sets the span end.
        SpannableStringBuilder ssb = new SpannableStringBuilder(name + content);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_reply_name_color)),
                0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 构建回复关系高亮 Spannable："XX 回复 YY：" 其中 XX（回复者昵称）和 YY（被回复者昵称）高亮
     */
    private SpannableStringBuilder buildReplyText(String commentName, String replyText, String replyToName, String content) {
        // Two ranges are coloured, the replier and the reply target, while the reply word and the
        // content stay plain.
        SpannableStringBuilder ssb = new SpannableStringBuilder(commentName + replyText + replyToName  + content);
        // 高亮回复者昵称
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_reply_name_color)),
                0, commentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 高亮被回复者昵称
        int replyToEnd = commentName.length() + replyText.length() + replyToName.length();
        // The target span starts after commentName and replyText and ends at replyToEnd. Example:
        // "Ann" + "回复" + "Bob：" + "ok" is 11 characters, and the spans cover 0 to 3 and 5 to 9.
        // The full-width colon that callers append to the target name is therefore coloured with
        // it.
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_reply_name_color)),
                commentName.length() + replyText.length(), replyToEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void bindView(ViewHolder holder, final ArticleComment item) {
        // The content is trimmed, while the time and name are shown as given. getContent() must
        // not be null because trim() is called on it.
        holder.setText(R.id.tv_content, item.getContent().trim());
        holder.setText(R.id.tv_time, item.getCreate_time());
        holder.setText(R.id.tv_name, item.getUserName());
        // 点赞数超过99，显示99+
        if (item.getThumb() >= 100) {
            // Any count of 100 or more shows the same label, so 99 shows "99" and 150 shows "99+".
            holder.setText(R.id.tv_zan, "99+");
        } else {
            holder.setText(R.id.tv_zan, item.getThumb() + "");
        }
        //加载图片
        final ImageView avatarView = (ImageView) holder.findView(R.id.iv_avatar);
        // The anonymous click listener below can only read final locals. The listener therefore
        // keeps the URL and view of the item bound when it was created.
        final String avatarUrl = item.getAvatar();
        // The avatar URL is loaded into avatarView through the shared ImageLoader, using options
        // built from pp_default_avatar_02 and a new CircleBitmapDisplayer on every bind.
        ImageLoader.getInstance()
                .displayImage(item.getAvatar(), avatarView,
                        ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02,
                                new CircleBitmapDisplayer()));
        // setOnClickListener replaces any earlier listener on this view, so each bind leaves
        // exactly one listener for the current item.
        avatarView.setOnClickListener(new View.OnClickListener() { // 点击头像查看大图
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigImageActivity.class);
                int[] location = new int[2];
                // The position is read when the avatar is tapped, not when the row is bound, so it
                // gives where the avatar sits on screen at that moment, for example after
                // scrolling.
                avatarView.getLocationOnScreen(location);
                // The x, y, width, height, URL, a source name and the default drawable go under
                // ext_normal1 to ext_normal7. Whatever reads them must use these exact keys and
                // value types.
                intent.putExtra("ext_normal1", location[0]);
                intent.putExtra("ext_normal2", location[1]);
                intent.putExtra("ext_normal3", avatarView.getWidth());
                intent.putExtra("ext_normal4", avatarView.getHeight());
                intent.putExtra("ext_normal5", avatarUrl);
                // This adapter passes "WebViewWithShareActivity" as the source name;
                // CommentDetailAdapter passes "CommentDetailActivity" under the same key.
                intent.putExtra("ext_normal6", "WebViewWithShareActivity");
                intent.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
                // context must be an Activity, because it is cast to one right after this call.
                // overridePendingTransition(0, 0) turns off the open animation, and any other
                // Context type throws ClassCastException.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // A thumbed value of 1 shows the pressed icon and disables ll_zan, and a disabled view
        // does not run its click listener. Any other value restores the normal icon and re-enables
        // the view. Both branches set both properties, so a holder bound earlier to another item
        // does not keep that item's state.
        if (item.getThumbed() == 1) {
            holder.setImageResource(R.id.iv_zan, R.drawable.zan_item_comment_press);
            holder.findView(R.id.ll_zan).setEnabled(false);
        } else {
            holder.setImageResource(R.id.iv_zan, R.drawable.zan_item_comment_normal);
            holder.findView(R.id.ll_zan).setEnabled(true);
        }

        // 显示评论条数
        if (item.getComment() >= 100) {
            // Uses the same cap as the like count: 100 and up show "99+".
            holder.setText(R.id.tv_comment, "99+");
        } else {
            holder.setText(R.id.tv_comment, item.getComment() + "");
        }

        // 显示回复预览
        if (item.getComment() > 0) {
            // The block is shown first, and the final else below hides it again when the follower
            // list matches none of the handled cases.
            holder.setVisibility(R.id.ll_comment_reply, View.VISIBLE);
            // 回复列表
            List<ArticleComment> list = item.getFollowers();
            if (!CollectionUtils.isEmpty(list) && list.size() == 1) {
                ArticleComment comment1;
                comment1 = list.get(0);
                // A reply flag of 1 with a non-null target gives "name回复target：content", with both
                // names coloured. A flag of 1 without a target, or any other flag value, gives
                // "name:content", with only the name and its ASCII colon coloured. Every reply
                // line below repeats this same choice.
                if (comment1.getReply() == 1) {
                    ArticleComment comment1_reply = comment1.getReply_to_comment();
                    if (comment1_reply != null) {
                        holder.setText(R.id.tv_comment_reply_1, buildReplyText(
                                comment1.getUserName(), "回复", comment1_reply.getUserName() + "：", comment1.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                                comment1.getUserName() + ":", comment1.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                            comment1.getUserName() + ":", comment1.getContent().trim()));
                }
                // Every branch sets unused lines to GONE, so a holder that earlier showed more
                // reply lines drops them.
                holder.setVisibility(R.id.tv_comment_reply_1, View.VISIBLE);
                // 隐藏其他 TextView
                holder.setVisibility(R.id.tv_comment_reply_2, View.GONE);
                holder.setVisibility(R.id.tv_comment_reply_3, View.GONE);
                holder.setVisibility(R.id.tv_comment_reply_more, View.GONE);
            } else if (!CollectionUtils.isEmpty(list) && list.size() == 2) {
                ArticleComment comment1, comment2;
                comment1 = list.get(0);
                comment2 = list.get(1);
                if (comment1.getReply() == 1) {
                    ArticleComment comment1_reply = comment1.getReply_to_comment();
                    if (comment1_reply != null) {
                        holder.setText(R.id.tv_comment_reply_1, buildReplyText(
                                comment1.getUserName(), "回复", comment1_reply.getUserName() + "：", comment1.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                                comment1.getUserName() + ":", comment1.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                            comment1.getUserName() + ":", comment1.getContent().trim()));
                }
                if (comment2.getReply() == 1) {
                    ArticleComment comment2_reply = comment2.getReply_to_comment();
                    if (comment2_reply != null) {
                        holder.setText(R.id.tv_comment_reply_2, buildReplyText(
                                comment2.getUserName(), "回复", comment2_reply.getUserName()  + "：", comment2.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                                comment2.getUserName() + ":", comment2.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                            comment2.getUserName() + ":", comment2.getContent().trim()));
                }
                holder.setVisibility(R.id.tv_comment_reply_1, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_2, View.VISIBLE);
                // 隐藏其他 TextView
                holder.setVisibility(R.id.tv_comment_reply_3, View.GONE);
                holder.setVisibility(R.id.tv_comment_reply_more, View.GONE);
            } else if (!CollectionUtils.isEmpty(list) && list.size() == 3 && item.getComment() == 3) {
                // Three followers and a count of exactly 3 mean every reply is listed, so the
                // "more" line stays hidden.
                ArticleComment comment1, comment2, comment3;
                comment1 = list.get(0);
                comment2 = list.get(1);
                comment3 = list.get(2);
                if (comment1.getReply() == 1) {
                    ArticleComment comment1_reply = comment1.getReply_to_comment();
                    if (comment1_reply != null) {
                        holder.setText(R.id.tv_comment_reply_1, buildReplyText(
                                comment1.getUserName(), "回复", comment1_reply.getUserName()  + "：", comment1.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                                comment1.getUserName() + ":", comment1.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                            comment1.getUserName() + ":", comment1.getContent().trim()));
                }
                if (comment2.getReply() == 1) {
                    ArticleComment comment2_reply = comment2.getReply_to_comment();
                    if (comment2_reply != null) {
                        holder.setText(R.id.tv_comment_reply_2, buildReplyText(
                                comment2.getUserName(), "回复", comment2_reply.getUserName()  + "：", comment2.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                                comment2.getUserName() + ":", comment2.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                            comment2.getUserName() + ":", comment2.getContent().trim()));
                }
                if (comment3.getReply() == 1) {
                    ArticleComment comment3_reply = comment3.getReply_to_comment();
                    if (comment3_reply != null) {
                        holder.setText(R.id.tv_comment_reply_3, buildReplyText(
                                comment3.getUserName(), "回复", comment3_reply.getUserName()  + "：", comment3.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_3, buildNameSpan(
                                comment3.getUserName() + ":", comment3.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_3, buildNameSpan(
                            comment3.getUserName() + ":", comment3.getContent().trim()));
                }
                holder.setVisibility(R.id.tv_comment_reply_1, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_2, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_3, View.VISIBLE);
                // 隐藏其他 TextView
                holder.setVisibility(R.id.tv_comment_reply_more, View.GONE);
            } else if (!CollectionUtils.isEmpty(list) && list.size() == 3 && item.getComment() > 3) {
                // Three followers and a count above 3 mean some replies are not listed, so the
                // same three lines are filled and tv_comment_reply_more is shown as well.
                ArticleComment comment1, comment2, comment3;
                comment1 = list.get(0);
                comment2 = list.get(1);
                comment3 = list.get(2);
                if (comment1.getReply() == 1) {
                    ArticleComment comment1_reply = comment1.getReply_to_comment();
                    if (comment1_reply != null) {
                        holder.setText(R.id.tv_comment_reply_1, buildReplyText(
                                comment1.getUserName(), "回复", comment1_reply.getUserName() + "：", comment1.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                                comment1.getUserName() + ":", comment1.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_1, buildNameSpan(
                            comment1.getUserName() + ":", comment1.getContent().trim()));
                }
                if (comment2.getReply() == 1) {
                    ArticleComment comment2_reply = comment2.getReply_to_comment();
                    if (comment2_reply != null) {
                        holder.setText(R.id.tv_comment_reply_2, buildReplyText(
                                comment2.getUserName(), "回复", comment2_reply.getUserName()  + "：", comment2.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                                comment2.getUserName() + ":", comment2.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_2, buildNameSpan(
                            comment2.getUserName() + ":", comment2.getContent().trim()));
                }
                if (comment3.getReply() == 1) {
                    ArticleComment comment3_reply = comment3.getReply_to_comment();
                    if (comment3_reply != null) {
                        holder.setText(R.id.tv_comment_reply_3, buildReplyText(
                                comment3.getUserName(), "回复", comment3_reply.getUserName()  + "：", comment3.getContent().trim()));
                    } else {
                        holder.setText(R.id.tv_comment_reply_3, buildNameSpan(
                                comment3.getUserName() + ":", comment3.getContent().trim()));
                    }
                } else {
                    holder.setText(R.id.tv_comment_reply_3, buildNameSpan(
                            comment3.getUserName() + ":", comment3.getContent().trim()));
                }
                holder.setVisibility(R.id.tv_comment_reply_1, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_2, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_3, View.VISIBLE);
                holder.setVisibility(R.id.tv_comment_reply_more, View.VISIBLE);


            } else {
                // Reached with an empty follower list, more than three followers, or three
                // followers and a count below 3. The block is hidden here even though the count is
                // positive.
                holder.setVisibility(R.id.ll_comment_reply, View.GONE);
            }
        } else {
            // A count of zero or less hides the block without reading the follower list at all.
            holder.setVisibility(R.id.ll_comment_reply, View.GONE);
        }

        // Done at the end of every bind, so the content, like and click-area views carry the item
        // from this bind and not from an earlier one.
        holder.setTag2(R.id.tv_content, item);
        holder.setTag2(R.id.ll_zan, item);
        holder.setTag2(R.id.ll_article_comment_click, item);

    }
}
