/*
 * Adds its own page-loading progress bar to a WebView. The constructor adds a horizontal
 * ProgressBar as a child and installs ProgressChromeClient, which feeds load progress into the bar
 * and forwards page titles to a TitleCallback. onScrollChanged moves the bar with the scroll
 * offset so it stays at the visible top of the page.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elmetia.pp.R;

public class ProgressWebView extends WebView{

    private ProgressBar progressBar;
    /**
     * Optional receiver of page titles; may be null.
     */
    TitleCallback callback;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 8 raw pixels tall, not 8dp.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8));
        progressBar.setMax(100);

        Drawable drawable = context.getResources().getDrawable(R.drawable.web_progress_bar_states);
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the new scroll offset so it stays over the visible area. The cast
        // relies on WebView, an AbsoluteLayout, holding AbsoluteLayout params for its children.
        android.widget.AbsoluteLayout.LayoutParams params = (android.widget.AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    public void setCallbackEvent(TitleCallback callback) {
        this.callback = callback;
    }

    public interface TitleCallback {
        void onTitleReceived(String title);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            Log.i("llt",progress+"");
            // At 100 the bar is hidden after a 500 ms delay through a Handler created on the
            // calling thread. Any lower value shows the bar again if it was hidden, so the next
            // page load reuses it.
            if (progress == 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that arrive before setCallbackEvent is called are dropped.
            if (callback == null) {
                return;
            }
            callback.onTitleReceived(title);
        }
    }


}
