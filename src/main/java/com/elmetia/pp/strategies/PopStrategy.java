package com.elmetia.pp.strategies;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.views.PickerView;

import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出菜单：选项列表、分享、补缴确认和添加停车场引导。hidden为弹出期间显示的遮罩层，可为null。
 */
public class PopStrategy {

    public enum PopItemBg {TOP_RADUIS, BOTTOM_RADUIS, NO_RADUIS}

    public enum PopItemFun {PROMPT, LINE, FUNCTION}

    public interface ViewFiller {
        void fill(View v);
    }

    public interface TimeSelectListener {
        void onEnterTimeChanged(String day, String hour, String minute);

        void onDurationChanged(String hours, String minutes);
    }

    private Activity activity;
    private PopupWindow popupWindow;
    private View hiddenView;

    public PopStrategy(Activity activity) {
        this.activity = activity;
    }

    public void showPopup(View parent, View hidden, List<PopItem> items, View.OnClickListener l) {
        showPopup(parent, hidden, items, l, null);
    }

    /**
     * PROMPT rows show text, LINE rows a divider, FUNCTION rows are clickable and carry the item's
     * tag; a click closes the popup and then calls l.
     */
    public void showPopup(View parent, View hidden, List<PopItem> items, final View.OnClickListener l,
                          PopupWindow.OnDismissListener d) {
        View content = inflate(R.layout.pop_menu);
        LinearLayout list = (LinearLayout) content.findViewById(R.id.ll_items);
        for (PopItem item : items) {
            if (item.getFun() == PopItemFun.LINE) {
                View line = new View(activity);
                line.setBackgroundResource(R.color.pp_pop_line);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                continue;
            }
            TextView row = (TextView) inflate(item.getFun() == PopItemFun.PROMPT ? R.layout.pop_item_prompt : R.layout.pop_item_function);
            row.setText(item.getName());
            row.setBackgroundResource(item.getBg() == PopItemBg.TOP_RADUIS ? R.drawable.pp_pop_item_top
                    : item.getBg() == PopItemBg.BOTTOM_RADUIS ? R.drawable.pp_pop_item_bottom : R.drawable.pp_pop_item_middle);
            if (item.getFun() == PopItemFun.FUNCTION) {
                row.setTag(item.getTag());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (l != null) {
                            l.onClick(v);
                        }
                    }
                });
            }
            list.addView(row);
        }
        show(content, parent, hidden, d);
    }

    /**
     * The share icons call the activity's onClick (set in the layout).
     */
    public void showShare(View parent, View hidden) {
        show(inflate(R.layout.pop_share), parent, hidden, null);
    }

    public void showRepayConfirm(View parent, View hidden, ViewFiller filler) {
        View content = inflate(R.layout.pop_repay_confirm);
        filler.fill(content);
        show(content, parent, hidden, null);
    }

    public void showAddParkingGuide(View parent, View hidden, PopupWindow.OnDismissListener d) {
        View content = inflate(R.layout.pop_add_parking_guide);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show(content, parent, hidden, d);
    }

    /**
     * One picker over options opened at index; tapping the middle row closes the popup and reports
     * that option.
     */
    public void showRecommendRule(View parent, View hidden, String[] options, int index,
                                  final PickerView.OnTextClickListener l) {
        View content = inflate(R.layout.pop_picker);
        PickerView picker = (PickerView) content.findViewById(R.id.pv_options);
        picker.setData(Arrays.asList(options));
        picker.setSelected(index);
        picker.setOnTextClickListener(new PickerView.OnTextClickListener() {
            @Override
            public void onTextClick(String text) {
                dismiss();
                l.onTextClick(text);
            }
        });
        show(content, parent, hidden, null);
    }

    /**
     * Day, hour and minute pickers opened at the given indices; tapping a picker's middle row
     * chooses it, and the confirm button reports the choices.
     */
    public void showEnterTimePicker(View parent, View hidden, List<String> days, int dayIndex, List<String> hours,
                                    int hourIndex, List<String> minutes, int minuteIndex, final TimeSelectListener l) {
        final String[] values = new String[3];
        View content = inflate(R.layout.pop_time_picker);
        bindPicker(content, R.id.pv_first, days, dayIndex, values, 0);
        bindPicker(content, R.id.pv_second, hours, hourIndex, values, 1);
        bindPicker(content, R.id.pv_third, minutes, minuteIndex, values, 2);
        content.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                l.onEnterTimeChanged(values[0], values[1], values[2]);
            }
        });
        show(content, parent, hidden, null);
    }

    /**
     * Hour and minute pickers for the parking duration, reported on confirm.
     */
    public void showDurationPicker(View parent, View hidden, List<String> hours, int hourIndex, List<String> minutes,
                                   int minuteIndex, final TimeSelectListener l) {
        final String[] values = new String[2];
        View content = inflate(R.layout.pop_time_picker);
        bindPicker(content, R.id.pv_first, hours, hourIndex, values, 0);
        bindPicker(content, R.id.pv_second, minutes, minuteIndex, values, 1);
        content.findViewById(R.id.pv_third).setVisibility(View.GONE);
        content.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                l.onDurationChanged(values[0], values[1]);
            }
        });
        show(content, parent, hidden, null);
    }

    private void bindPicker(View content, int id, List<String> options, int index, final String[] values, final int slot) {
        PickerView picker = (PickerView) content.findViewById(id);
        picker.setData(options);
        picker.setSelected(index);
        values[slot] = options.get(index);
        picker.setOnTextClickListener(new PickerView.OnTextClickListener() {
            @Override
            public void onTextClick(String text) {
                values[slot] = text;
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    private void show(View content, View parent, View hidden, final PopupWindow.OnDismissListener d) {
        dismiss();
        View cancel = content.findViewById(R.id.tv_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        hiddenView = hidden;
        if (hiddenView != null) {
            hiddenView.setVisibility(View.VISIBLE);
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.GONE);
                }
                if (d != null) {
                    d.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
