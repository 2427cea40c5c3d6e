/*
 * Builds a centred column of three white text lines on a blue background; the class is not a View
 * itself, and getView returns the layout for the caller to place. setWeather only stores the data,
 * and refreshView must then be called to copy the city, the temperature and the detail line into
 * the texts.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.models.LocationWeather;

/**
 * Banner page with the weather of the user's city: temperature, sky, air quality and today's
 * plate limits.
 */
public class WeatherView {
    private final LinearLayout rootView;
    private final TextView cityText;
    private final TextView temperatureText;
    private final TextView detailText;
    private LocationWeather weather;

    public WeatherView(Context context) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        rootView.setBackgroundColor(0xFF3A8EE6);
        cityText = addText(context, 16);
        temperatureText = addText(context, 36);
        detailText = addText(context, 14);
    }

    /**
     * Each text is appended in call order, so the constructor's calls put the city above the
     * temperature and the temperature above the details.
     */
    private TextView addText(Context context, int sp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        rootView.addView(text);
        return text;
    }

    public void setWeather(LocationWeather weather) {
        this.weather = weather;
    }

    public void refreshView() {
        // Without current conditions the texts keep whatever they showed before.
        if (weather == null || weather.getWeather() == null || weather.getWeather().getCurrent() == null) {
            return;
        }
        LocationWeather.Current current = weather.getWeather().getCurrent();
        // A missing location gives an empty city line.
        cityText.setText(weather.getLocation() == null ? "" : weather.getLocation().getCity());
        temperatureText.setText(current.getTemperature() + "°");
        // The plate-limit part is left out entirely when there is no limit data.
        String limits = weather.getVehicle_limits() == null ? "" : "  限行 " + weather.getVehicle_limits().getTodayVehicleLimits();
        detailText.setText(current.getSky_text() + "  " + current.getLow() + "~" + current.getHigh() + "°  空气" + current.getAir_quality_text() + limits);
    }

    public View getView() {
        return rootView;
    }
}
