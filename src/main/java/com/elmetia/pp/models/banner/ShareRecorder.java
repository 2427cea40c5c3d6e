package com.elmetia.pp.models.banner;

import com.elmetia.pp.R;

/**
 * 分享车位数的记录
 */
public class ShareRecorder {
    private String park_name;
    private String create_time;
    private String realtime;// 分享的空位数，如 ">30"、"10+"

    public String getPark_name() {
        return park_name;
    }

    public void setPark_name(String park_name) {
        this.park_name = park_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getRealtime() {
        return realtime;
    }

    public void setRealtime(String realtime) {
        this.realtime = realtime;
    }

    /**
     * Same scale as a park's free spaces: below 10 red, 10 to 29 orange, 30 or more green. Only
     * the digits count, so ">30" gives 30; no digits counts as 0.
     */
    public int getRealtimeColor() {
        String digits = realtime == null ? "" : realtime.replaceAll("\\D", "");
        int no = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        return no < 10 ? R.color.red_F44532 : no < 30 ? R.color.orange_E3A401 : R.color.green_02BA7C;
    }
}
