package com.elmetia.pp.views;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * Justifies the lines of a TextView: on every line but the last of a paragraph the spaces are
 * widened so the line fills the view width.
 */
public class JustifyHelper {

    public interface JustifyHost {
        TextView getTextView();

        /**
         * The largest factor a space may be widened by; lines needing more stay as they are.
         */
        float getMaxProportion();
    }

    /**
     * One line to widen: its span [start, end) and the scale of its spaces.
     */
    public static class JustifyLine {
        int start;
        int end;
        float scale;
    }

    private static class JustifySpan extends ScaleXSpan {
        JustifySpan(float proportion) {
            super(proportion);
        }
    }

    /**
     * lineStarts, lineSpaces and lines are scratch buffers; lines past their length stay as they
     * are.
     */
    public static void justify(JustifyHost host, int[] lineStarts, int[] lineSpaces, JustifyLine[] lines) {
        TextView view = host.getTextView();
        CharSequence text = view.getText();
        Layout layout = view.getLayout();
        if (!(text instanceof Spannable) || layout == null || layout.getText() != text) {
            return;
        }
        Spannable spannable = (Spannable) text;
        for (JustifySpan span : spannable.getSpans(0, spannable.length(), JustifySpan.class)) {
            spannable.removeSpan(span);
        }
        int width = layout.getWidth();
        float spaceWidth = view.getPaint().measureText(" ");
        int count = Math.min(layout.getLineCount(), lines.length);
        int found = 0;
        for (int i = 0; i < count; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            if (i == layout.getLineCount() - 1 || end == 0 || text.charAt(end - 1) == '\n') {
                continue;
            }
            int last = end;
            while (last > start && text.charAt(last - 1) == ' ') last--;
            int spaces = 0;
            for (int c = start; c < last; c++) {
                if (text.charAt(c) == ' ') spaces++;
            }
            float extra = width - layout.getLineWidth(i);
            if (spaces == 0 || extra <= 0 || spaceWidth <= 0) {
                continue;
            }
            float scale = (spaceWidth + extra / spaces) / spaceWidth;
            if (scale > host.getMaxProportion()) {
                continue;
            }
            if (lines[found] == null) lines[found] = new JustifyLine();
            lines[found].start = start;
            lines[found].end = last;
            lines[found].scale = scale;
            lineStarts[found] = start;
            lineSpaces[found] = spaces;
            found++;
        }
        for (int n = 0; n < found; n++) {
            JustifyLine line = lines[n];
            for (int c = line.start; c < line.end; c++) {
                if (text.charAt(c) == ' ') {
                    spannable.setSpan(new JustifySpan(line.scale), c, c + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
