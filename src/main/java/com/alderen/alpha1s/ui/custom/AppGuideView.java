/*
 * Builds a dim full-screen overlay in code and adds it to the activity's content as soon as the
 * object is constructed, so creating it is what shows the guide. The overlay holds a centred
 * column with the hint text and a button. Both the button and closeAppGuideView go through remove,
 * which detaches the overlay only if it still has a parent. Because of that the listener hears at
 * most one close: true from the button, false from closeAppGuideView, and any later close does
 * nothing.
 */
package com.alderen.alpha1s.ui.custom;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;

/**
 * First-run guide: a dim full-screen overlay over the activity's content with a short hint and a
 * button that dismisses it.
 */
public class AppGuideView {

    /** Hears the guide close; byUser is true when the user tapped its button. */
    public interface AppGuideCloseListener {
        void appGuideClose(boolean byUser);
    }

    /**
     * The only view this class attaches; whether it has a parent is the whole shown or closed
     * state.
     */
    private final FrameLayout overlay;
    private final AppGuideCloseListener listener;

    public AppGuideView(Activity activity, AppGuideCloseListener listener) {
        this.listener = listener;
        overlay = new FrameLayout(activity);
        // ARGB colour with a high alpha over black, so the screen underneath stays faintly visible
        // through the guide.
        overlay.setBackgroundColor(0xCC000000);
        // Swallows taps so the screen below cannot be used while the guide is up.
        overlay.setClickable(true);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels, e.g. 48 px at density 2.0; used both for the column padding
        // and for the gap above the button.
        int pad = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(activity);
        hint.setText(R.string.ui_guide_hint);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        column.addView(hint);

        Button gotIt = new Button(activity);
        gotIt.setText(R.string.ui_guide_close);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies only when this tap actually removed the overlay, so a tap arriving
                // after closeAppGuideView cannot report a second close.
                if (remove()) {
                    AppGuideView.this.listener.appGuideClose(true);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        column.addView(gotIt, buttonParams);

        overlay.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Falls back to the window's decor view when the content frame is not found; either way
        // the overlay is added last, so it draws above everything already there.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the guide if it is still shown, then tells the listener it closed not by the user. */
    public void closeAppGuideView() {
        if (remove()) {
            listener.appGuideClose(false);
        }
    }

    /** Takes the overlay off the screen; false when it was already gone. */
    private boolean remove() {
        // A null parent means the overlay is already detached, which is what makes a repeated
        // close return false and stay silent.
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(overlay);
        return true;
    }
}
