/*
 * Builds a horizontal row of three text views in code: the left and right ones wrap their text,
 * and the title takes all remaining width through weight 1. setData fills them in.
 * setNeedTranslucent makes the status bar translucent and clears the bar's background, and
 * setStatusBarHeight pushes the content below the status bar. A TranslucentScrollView given this
 * bar then raises the background's alpha as the page scrolls.
 */
package com.alderen.alpha1s.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar that can lie translucent over the page under the status bar: a left title (the back
 * key), the title and a right title in one row.
 */
public class TranslucentActionBar1 extends LinearLayout {

    public TextView tvTitle;
    private final TextView tvLeft;
    private final TextView tvRight;

    public TranslucentActionBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        tvLeft = addText(0);
        tvTitle = addText(1);
        tvRight = addText(0);
    }

    private TextView addText(float weight) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setPadding(24, 24, 24, 24);
        // Weight 0 means wrap content; any other weight gets width 0, so the weight alone decides
        // how much of the row the view takes.
        addView(text, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    /**
     * @param titleGravity the title's horizontal {@link Gravity}
     * @param background   a drawable or colour resource, or 0 to keep the current background
     * @param backListener called when the left title is clicked
     */
    public void setData(String title, int titleGravity, String leftTitle, int background, String rightTitle,
                        View.OnClickListener backListener) {
        tvTitle.setText(title);
        // CENTER_VERTICAL is always OR-ed in, so a caller passing only a horizontal gravity such
        // as Gravity.LEFT still gets vertically centred text.
        tvTitle.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        tvLeft.setText(leftTitle);
        tvLeft.setOnClickListener(backListener);
        tvRight.setText(rightTitle);
        if (background != 0) {
            setBackgroundResource(background);
        }
    }

    /**
     * Lets the page show through the status bar and this bar; the bar's background starts clear and
     * {@link TranslucentScrollView} raises its alpha as the page scrolls.
     */
    public void setNeedTranslucent() {
        // The window flag is set only when the view's context is the activity itself and the
        // platform is KitKat (API 19) or newer.
        if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // With no background there would be nothing to fade, so a default colour is set first.
        if (getBackground() == null) {
            setBackgroundColor(0xFF1F5F9F);
        }
        // mutate gives this view its own drawable state, so setting alpha 0 does not also clear
        // other views that share the same drawable.
        getBackground().mutate().setAlpha(0);
    }

    /**
     * Keeps the bar's content below a translucent status bar of the given height.
     */
    public void setStatusBarHeight(int height) {
        // Only the top padding changes; with a 72 px status bar the titles start 72 px down while
        // the background still fills from the top edge.
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }
}
