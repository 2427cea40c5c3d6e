/*
 * Backs a chat-style ListView of FeedbackMsg entries. Receiver messages use a left layout and all
 * others a right one, each shown as plain text, HTML or a size-limited image. Callers pass pages
 * of messages to applyMessages, which prepends, appends or replaces them and may insert a tip row
 * with id -1 at the top. It then recomputes which rows show a time label before redrawing the
 * list. Message ids double as millisecond timestamps: the grouping pass formats them as dates, and
 * appendReminderMessage derives a new id from the last one.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.FeedbackMsg;
import com.elmetia.pp.prefs.PrefsProvider;

import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import lib.display.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FeedbackAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holder of the row most recently bound by getView; it is reassigned on every call, so it only
     * reflects the last row drawn.
     */
    public ViewHolder viewHolder;
    /**
     * Backing list in display order; applyMessages and the tip and reminder methods change it
     * directly, and the grouping pass writes time labels back into its items.
     */
    public List<FeedbackMsg> messages = new ArrayList<>();

    /**
     * Display limits for image rows, fixed at construction: a third of the screen width and a
     * quarter of the screen height, in pixels.
     */
    public int maxImageWidth;
    public int maxImageHeight;
    /**
     * Shared listener set on each row's image or text view; that view's tag carries the bound
     * FeedbackMsg.
     */
    public View.OnClickListener itemClickListener;

    /**
     * How applyMessages merges an incoming list: replace everything, append at the end, or prepend
     * at the start.
     */
    public static enum MsgHandleMode {
        REFREST, LOAD_NEW, LOAD_OLD
    }

    ;

    /**
     * The context must be an Activity, because it is cast to one to read the screen size.
     */
    public FeedbackAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.maxImageWidth = (int) (ScreenUtils.getScreenWidth((Activity) context) / 3f);
        this.maxImageHeight = (int) (ScreenUtils.getScreenHeight((Activity) context) / 4f);
    }

    /**
     * Returns the divisor that shrinks an oversized image, or 1 when both sides fit. The side with
     * the larger pixel excess sets the divisor. Example with limits 360x480: an image of 720x600
     * exceeds them by 360 and 120, so the divisor is 720/360 = 2 and the row shows 360x300.
     */
    private float calcScale(int[] imageSize) {
        float base = 1f;
        if (imageSize[0] > this.maxImageWidth || imageSize[1] > this.maxImageHeight) {
            if (imageSize[0] - this.maxImageWidth > imageSize[1] - this.maxImageHeight) {
                base = imageSize[0] * 1f / this.maxImageWidth;
            } else if (imageSize[0] - this.maxImageWidth >= imageSize[1] - this.maxImageHeight) {
                // Reached only when the two excesses are equal; the larger of the two ratios is
                // then used.
                base = Math.max(imageSize[0] * 1f / this.maxImageWidth, imageSize[1] * 1f / this.maxImageHeight);
            } else {
                base = imageSize[1] * 1f / this.maxImageHeight;
            }
        }
        return base;
    }

    /**
     * Clears every row's group flag and label so updateTimeGroups can rebuild them from scratch.
     */
    private void resetGroupFlags() {
        for (FeedbackMsg msg : this.messages) {
            msg.setGroup(false);
            msg.setTime("");
        }
    }

    /**
     * Sizes the view to the encoded image dimensions divided by the scale; the view's layout
     * params must be RelativeLayout params.
     */
    private void resizeImage(ImageView imgView, String localFile) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        int[] imageSize = parseImageSize(localFile);
        float base = calcScale(imageSize);
        layoutParams.width = (int) (imageSize[0] / base);
        layoutParams.height = (int) (imageSize[1] / base);
        imgView.setLayoutParams(layoutParams);
    }

    /**
     * Appends a local tip after the current last message, so the list must not be empty or reading
     * the last item throws. Its id is the last id plus one, which places it just after that
     * message in time. The id is recorded in preferences under the auto-remind key, and the tip is
     * saved to the local store before the list is redrawn.
     */
    public void appendReminderMessage() {
        long id = messages.get(messages.size() - 1).getId() + 1;
        PrefsProvider.getInstance().putLong("feedback_auto_remind_time", id);
        FeedbackMsg msg = new FeedbackMsg(id, context.getString(R.string.pp_feedback_from_tips), FeedbackMsg.Type.TEXT, (short) 0);
        AppDataStore.getInstance().saveFeedback(msg);
        messages.add(msg);
        this.notifyDataSetChanged();
    }

    public void addTipHeader(List<FeedbackMsg> newMsgs) {
        // The tip is added only when the incoming page is null, empty or holds fewer than 10
        // items, and only if the list does not already start with a tip.
        if (CollectionUtils.isEmpty(newMsgs) || newMsgs.size() < 10) {
            if (CollectionUtils.isEmpty(messages) || messages.get(0).getId() != -1l) {
                messages.add(0, new FeedbackMsg(-1, context.getString(R.string.pp_feedback_tips), FeedbackMsg.Type.TEXT, (short) 0));
            }
        }
    }

    /**
     * Marks which rows start a time group, walking in list order. A row whose calendar day differs
     * from the previous row's starts a group. Its label is HH:mm when that day is today, and the
     * full date and time otherwise.
     */
    public void updateTimeGroups() {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        resetGroupFlags();
        // skip the tip header, which has id -1
        int start = (messages.get(0).getId() == -1) ? 1 : 0;
        String dateString = "";
        for (int i = start; i < this.messages.size(); i++) {
            FeedbackMsg currentMsg = messages.get(i);
            // A new group starts whenever the calendar date changes. It is labelled HH:mm for today
            // and with the full date otherwise.
            if (!DateUtils.format(currentMsg.getId(), "yyyy-MM-dd").equals(dateString)) {
                currentMsg.setGroup(true);
                dateString = DateUtils.format(currentMsg.getId(), "yyyy-MM-dd");
                if (DateUtils.isToday(currentMsg.getId())) {
                    currentMsg.setTime(DateUtils.format(currentMsg.getId(), "HH:mm"));
                } else {
                    currentMsg.setTime(DateUtils.format(currentMsg.getId(), "yyyy-MM-dd HH:mm"));
                }
            }
            // Within today, a row that comes more than an hour after its predecessor also starts a
            // group, labelled HH:mm; this check only runs while the current row has a successor.
            if (DateUtils.isToday(currentMsg.getId()) && i < this.messages.size() - 1) {
                FeedbackMsg msg = this.messages.get(i + 1);
                // The gap is cut to whole seconds before it is turned into hours. A gap of
                // 3,700,000 ms gives 3700 s, about 1.03 h, which starts a group, while exactly
                // 3,600,000 ms gives 1.0 and does not.
                float hour = ((msg.getId() - currentMsg.getId()) / 1000) * 1f / 60f / 60f;
                if (hour > 1) {
                    msg.setGroup(true);
                    msg.setTime(DateUtils.format(msg.getId(), "HH:mm"));
                }
            }
        }
    }

    /**
     * Reads the image size encoded after '#' as WIDTHxHEIGHT, defaulting to the maximum size.
     */
    public int[] parseImageSize(String name) {
        int[] wh = new int[]{maxImageWidth, maxImageHeight};
        try {
            if (name.contains("#")) {
                String wh_str = name.substring(name.indexOf("#") + 1);
                if (wh_str.contains("x")) {
                    // Example: a name ending in "#640x480" yields {640, 480}. If the height fails
                    // to parse after the width succeeded, the parsed width is kept with the
                    // default height.
                    wh[0] = Integer.parseInt(wh_str.split("x")[0]);
                    wh[1] = Integer.parseInt(wh_str.split("x")[1]);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a null name, ends here, and the defaults (or any value
            // already parsed) are returned, which gives scale 1 at full box size.
            e.printStackTrace();
        }
        return wh;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not message ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackMsg msg = messages.get(position);
        if (msg.isReceiverMsg()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackMsg msg = messages.get(position);
        boolean isReceiverMsg = msg.isReceiverMsg();
        // A row is inflated only when none can be recycled; the holder stores its child views in
        // the row's tag so recycled rows skip the lookups.
        if (convertView == null) {
            if (isReceiverMsg) {
                convertView = inflater.inflate(R.layout.act_feedback_left_msg, null);
            } else {
                convertView = inflater.inflate(R.layout.act_feedback_right_msg, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.contentText = (HtmlTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_image);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.isReceiver = isReceiverMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row gets its label text, but only group-start rows show it.
        viewHolder.timeText.setText(msg.getTime());
        if (msg.isGroup()) {
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        // For image rows the message text is the image source, including the size suffix that
        // resizeImage reads.
        if (FeedbackMsg.Type.IMG.equals(msg.getType())) {
            resizeImage(viewHolder.imageView, msg.getMessage());
            // The message is stored as the tapped view's tag so itemClickListener can tell which
            // item was hit; the text branch does the same on the text view.
            viewHolder.imageView.setTag(msg);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.GONE);
            ImageLoaderHelper.displayImage2(msg.getMessage(), viewHolder.imageView);
            viewHolder.imageView.setOnClickListener(itemClickListener);
        } else {
            viewHolder.contentText.setOnClickListener(itemClickListener);
            viewHolder.contentText.setTag(msg);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            if (FeedbackMsg.Type.HTML.equals(msg.getType())) {
                // HTML content is rendered with an image getter that fetches embedded images over
                // HTTP into the text view.
                viewHolder.contentText.setHtml(msg.getMessage(), new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(viewHolder.contentText));
            } else {
                viewHolder.contentText.setText(msg.getMessage());
            }
        }

        return convertView;
    }

    /**
     * Merges a page according to mode, then regroups and redraws; a null list changes nothing.
     * Only LOAD_OLD and REFREST may add the tip header at the top; LOAD_NEW only appends.
     */
    public void applyMessages(List<FeedbackMsg> list, MsgHandleMode mode) {
        if (list == null) {
            return;
        }
        if (MsgHandleMode.LOAD_OLD == mode) {
            this.messages.addAll(0, list);
            addTipHeader(list);
        } else if (MsgHandleMode.LOAD_NEW == mode) {
            this.messages.addAll(list);
        } else if (MsgHandleMode.REFREST == mode) {
            this.messages.clear();
            this.messages.addAll(list);
            addTipHeader(list);
        }
        // Grouping runs after the tip is inserted, so it can recognise and skip that first row.
        updateTimeGroups();
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Per-row cache of the views looked up in getView, plus the side the row was inflated for.
     */
    public class ViewHolder {
        public TextView timeText;
        public HtmlTextView contentText;
        public RelativeLayout imageLayout;
        public ImageView imageView;
        public boolean isReceiver;
    }
}
