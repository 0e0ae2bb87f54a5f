/*
 * Draws the items of an ArrayWheelAdapter as centred text rows of fixed height: the current item
 * in black with the label, its neighbours in grey. currentItem is the only position state, and
 * setCurrentItem either wraps it (cyclic) or clamps it to the item range. Both drags and
 * setAdapter go through setCurrentItem. There is no fling or animation, so the wheel snaps one
 * whole row at a time as the finger moves.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picker wheel: the current item in the middle, its neighbours above and below, turned by a
 * vertical drag. A cyclic wheel runs on past its last item to its first.
 */
public class WheelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private String label = "";
    private boolean cyclic;
    private int currentItem;
    private float downY;
    private int downItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rows are 1.8 times the text size; 16 sp at scaledDensity 2.0 gives 32 px text and 57.6
        // px rows.
        itemHeight = paint.getTextSize() * 1.8f;
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0) {
            // The double modulo keeps negative indexes in range: with 10 items, -1 becomes (-1 %
            // 10 + 10) % 10 = 9. A non-cyclic wheel clamps instead, so -1 becomes 0 and 12 becomes
            // 9. With no adapter or no items, currentItem is left as it was.
            currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems whole rows of height, e.g. 5 rows of 57.6 px give 288 px, within
        // the parent's limits.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // drawText takes a baseline, so a third of the text size is added to bring the glyphs
        // roughly to the vertical centre.
        float middle = getHeight() / 2f + paint.getTextSize() / 3;
        // Integer division sets the range: 5 gives offsets -2..2, and 4 also gives -2..2, which
        // draws five rows.
        for (int offset = -visibleItems / 2; offset <= visibleItems / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves rows beyond either end blank.
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            String text = adapter.getItem(index) + (offset == 0 ? " " + label : "");
            canvas.drawText(text, getWidth() / 2f, middle + offset * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downItem = currentItem;
            // the drag turns the wheel, not a scroll view around it
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Each itemHeight of drag moves one item, and dragging down moves to earlier items:
            // with 57.6 px rows, a 120 px downward drag from item 5 gives 5 - round(2.08) = 3.
            setCurrentItem(downItem - Math.round((event.getY() - downY) / itemHeight));
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
