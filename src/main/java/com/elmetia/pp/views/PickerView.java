/*
 * Drawing and touch share two values: the selected index and moveLength, the drag offset in
 * pixels. onDraw places each row relative to the centre using both. A drag grows moveLength and
 * turns each half row of movement into a step of the index. Releasing snaps the offset to zero
 * and, for a short tap, reports the selected text.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of texts: the selected one is drawn large in the middle with its neighbours fading above
 * and below; dragging turns the wheel and a tap picks the text in the middle.
 */
public class PickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    /**
     * Always clamped to [0, size - 1], and 0 when the list is empty.
     */
    private int selected;
    /**
     * Drag in pixels not yet turned into a row change; positive means dragged down.
     */
    private float moveLength;
    private float lastY;
    private float downY;
    private OnTextClickListener listener;

    public interface OnTextClickListener {
        void onTextClick(String content);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        // With an empty list, min gives -1 and max lifts it to 0.
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        invalidate();
    }

    public void setSelected(int selected) {
        this.selected = Math.max(0, Math.min(selected, data.size() - 1));
        moveLength = 0;
        invalidate();
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    /**
     * Five rows fill the height, for example 100 px each in a 500 px view.
     */
    private float rowHeight() {
        return getHeight() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        // Draws at most three rows on each side of the selected one, cut to the list's bounds.
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            float offset = (i - selected) * row + moveLength;
            // 1 at the centre, falling to 0 at half the height; with height 500 and offset 100 it
            // is 1 - 100/250 = 0.6.
            float scale = Math.max(0f, 1f - Math.abs(offset) / (getHeight() / 2f));
            // Text ranges from 0.4 to 0.6 of a row; at scale 0.6 it is 0.52 of a row.
            paint.setTextSize(row * (0.4f + 0.2f * scale));
            // Alpha runs from 0x33 at the edge to 0xFF at the centre over a fixed grey; scale 0.6
            // gives 51 + 122 = 173.
            paint.setColor(((int) (0x33 + 0xCC * scale) << 24) | 0x333333);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs on the row's
            // y.
            canvas.drawText(data.get(i), getWidth() / 2f, getHeight() / 2f + offset - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN is what makes the view receive the MOVE and UP that
                // follow.
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveLength += event.getY() - lastY;
                lastY = event.getY();
                // With rows of 100 px, a moveLength of 60 becomes one step up and -40; the loops
                // cover fast moves over several rows and stop at the ends, where the offset is not
                // bounded.
                while (moveLength > row / 2 && selected > 0) {
                    selected--;
                    moveLength -= row;
                }
                while (moveLength < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    moveLength += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                moveLength = 0;
                invalidate();
                // Tap test on net movement: less than a quarter row between DOWN and UP, so
                // dragging away and back also counts.
                if (Math.abs(event.getY() - downY) < row / 4 && listener != null && !data.isEmpty()) {
                    listener.onTextClick(data.get(selected));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the selected row without a click.
                moveLength = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
