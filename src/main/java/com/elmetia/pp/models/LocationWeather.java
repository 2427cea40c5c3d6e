/*
 * Bundles what the weather card shows for the current position: current conditions, the city and
 * its cover image, today's driving restrictions, and a client-only loading status. The nested
 * static classes mirror the nested data. getStatusStr and getTodayVehicleLimits turn the status
 * and the restriction data into display text.
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 当前位置的天气与限行
 */
public class LocationWeather {

    /**
     * 天气卡片的加载状态，仅客户端使用
     */
    public enum Status {LOADING, SUCCESSFUL, FAIL}

    /**
     * 今日限行方式：不限行、尾号、单号、双号
     */
    public enum Type {NONE, TAIL, ODD, EVEN}

    /**
     * Null until set; getStatusStr then returns "", the same as for SUCCESSFUL.
     */
    private Status status;
    private Weather weather;
    private Place location;
    private VehicleLimits vehicle_limits;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Returns a placeholder text while loading or after a failure; SUCCESSFUL and an unset status
     * both give "".
     */
    public String getStatusStr() {
        if (status == Status.LOADING) {
            return "天气加载中...";
        }
        if (status == Status.FAIL) {
            return "天气获取失败";
        }
        return "";
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Place getLocation() {
        return location;
    }

    public void setLocation(Place location) {
        this.location = location;
    }

    public VehicleLimits getVehicle_limits() {
        return vehicle_limits;
    }

    public void setVehicle_limits(VehicleLimits vehicle_limits) {
        this.vehicle_limits = vehicle_limits;
    }

    /**
     * Holds only the current conditions, which stay null until setCurrent is called.
     */
    public static class Weather {
        private Current current;

        public Current getCurrent() {
            return current;
        }

        public void setCurrent(Current current) {
            this.current = current;
        }
    }

    /**
     * Every value is kept as text exactly as received, including the temperature with its unit and
     * the colour as a hex string, so no numbers are parsed here.
     */
    public static class Current {
        private String temperature;// 如 "25C"
        private String sky_text;
        private String sky_icon;
        private String low;
        private String high;
        private String air_quality;// 空气质量指数
        private String air_quality_text;
        private String air_quality_color_bg;// 如 "#02BA7C"

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getSky_text() {
            return sky_text;
        }

        public void setSky_text(String sky_text) {
            this.sky_text = sky_text;
        }

        public String getSky_icon() {
            return sky_icon;
        }

        public void setSky_icon(String sky_icon) {
            this.sky_icon = sky_icon;
        }

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getAir_quality() {
            return air_quality;
        }

        public void setAir_quality(String air_quality) {
            this.air_quality = air_quality;
        }

        public String getAir_quality_text() {
            return air_quality_text;
        }

        public void setAir_quality_text(String air_quality_text) {
            this.air_quality_text = air_quality_text;
        }

        public String getAir_quality_color_bg() {
            return air_quality_color_bg;
        }

        public void setAir_quality_color_bg(String air_quality_color_bg) {
            this.air_quality_color_bg = air_quality_color_bg;
        }
    }

    public static class Place {
        private String city;
        private String cover;// 城市背景图

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

    /**
     * Today's restriction: its kind as a Type and, per the field comment, the list of restricted
     * tail numbers.
     */
    public static class VehicleLimits {
        private Type today_type;
        private List<String> today;// 今日限行尾号

        public Type getToday_type() {
            return today_type;
        }

        public void setToday_type(Type today_type) {
            this.today_type = today_type;
        }

        public List<String> getToday() {
            return today;
        }

        public void setToday(List<String> today) {
            this.today = today;
        }

        /**
         * Odd/even days give "单号"/"双号"; otherwise the listed numbers joined by spaces.
         */
        public String getTodayVehicleLimits() {
            if (today_type == Type.ODD) {
                return "单号";
            }
            if (today_type == Type.EVEN) {
                return "双号";
            }
            // Reached for NONE, TAIL and a null today_type. For example, TAIL with ["1", "6"]
            // gives "1 6", and a null list gives "".
            StringBuilder sb = new StringBuilder();
            if (today != null) {
                for (String no : today) {
                    // A space is added only after something has been written, so there is never a
                    // leading space. An empty first entry writes nothing, so ["", "3"] gives "3",
                    // and a null entry is appended as the text "null".
                    sb.append(sb.length() > 0 ? " " : "").append(no);
                }
            }
            return sb.toString();
        }
    }
}
