/*
 * Static UI helpers that share no state. Two span builders style only the middle value of a
 * three-part text. Another helper fixes a ListView's height to its measured rows. Two asset
 * helpers read a text file or play a sound file; they log failures instead of throwing.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import lib.log.util.LogUtils;

public class UiUtils {

    /**
     * prefix + value + suffix with value in color (a color value, not a resource id).
     */
    public static SpannableStringBuilder buildTwoColorSpan(String prefix, String value, String suffix, int color) {
        // A size of 0 skips the size span, so only the colour applies.
        return buildColorAndSizeSpan(prefix, value, suffix, color, 0);
    }

    /**
     * Like buildTwoColorSpan; a size above 0 (px) also sizes the value.
     */
    public static SpannableStringBuilder buildColorAndSizeSpan(String prefix, String value, String suffix, int color, int size) {
        // With prefix "共", value "3" and suffix "辆", start is 1 and both spans cover [1,2).
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        int start = builder.length();
        builder.append(value);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (size > 0) {
            builder.setSpan(new AbsoluteSizeSpan(size), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The suffix is appended after the spans are set, and they are exclusive, so it keeps the
        // default style.
        return builder.append(suffix);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for a ListView inside a ScrollView.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and measured unbounded, so every row
            // gets its natural height; the cost grows with the adapter count.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so 3 rows of 40 px with a 2 px divider give 120 + 2 × 2
        // = 124 px.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Returns the UTF-8 text of an asset file, or null if it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.error(e.toString());
            // A missing or unreadable asset gives null, so callers must check for it.
            return null;
        }
    }

    public static void playAsset(Context context, String name) {
        AssetFileDescriptor fd = null;
        MediaPlayer player = null;
        try {
            // openFd works only for assets stored uncompressed in the package; a compressed one
            // throws and falls into the catch.
            fd = context.getAssets().openFd(name);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The platform allows closing the descriptor once setDataSource returns.
            fd.close();
            // The player frees itself after playback, so each call leaves nothing to release.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare blocks the calling thread until the sound is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.error(e.toString());
            // On failure, whatever was opened is released; close errors are ignored because the
            // descriptor may already be closed.
            if (player != null) {
                player.release();
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
