/*
 * Keeps one Calendar per helper as the date shared by the setter and the dialog. setDate seeds it
 * from text in the pattern below, and show opens the dialog on that date. The picked date is
 * stored back into the calendar before it is written to the target, so the next show starts from
 * the last pick.
 */
package com.elmetia.pp.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：日期文本格式为"yyyy年MM月dd日"，选定后写回目标TextView。
 */
public class DatePickerHelper {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private final Calendar calendar = Calendar.getInstance();
    private Activity activity;

    public DatePickerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * An unparsable date leaves the current one.
     */
    public void setDate(String date) {
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException ignored) {
        }
    }

    public void show(final TextView target) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The dialog's month is zero-based, as Calendar expects, so March arrives as 2;
                // the time-of-day fields keep whatever they held before.
                calendar.set(year, month, day);
                target.setText(format.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
