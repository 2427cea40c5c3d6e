/*
 * Builds a centred column with a spinner and a status line. load shows the spinner with a loading
 * message, and hideProgress hides it with an updated message. Both touch views, so call them on
 * the UI thread.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Map page of the offline screen: shows a progress indicator while the offline map loads.
 */
public class PPOfflineMapView {
    private final LinearLayout rootView;
    private final ProgressBar progressBar;
    private final TextView statusText;

    public PPOfflineMapView(Activity activity) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(activity);
        rootView.addView(progressBar);
        statusText = new TextView(activity);
        rootView.addView(statusText);
    }

    public View getView() {
        return rootView;
    }

    public void load() {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("正在加载离线地图…");
    }

    public void hideProgress() {
        // GONE frees the spinner's space, so the message moves to the centre alone.
        progressBar.setVisibility(View.GONE);
        statusText.setText("离线地图已更新");
    }
}
