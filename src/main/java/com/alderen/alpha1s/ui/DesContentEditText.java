package com.alderen.alpha1s.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that keeps the cursor from moving into its leading description text.
 */
class DesContentEditText extends EditText {

    private String description = "";

    public DesContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * Any selection that starts inside the description becomes a cursor just after it, or at the
     * text's end when a delete left the text shorter. A cursor that moves re-enters here.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (!TextUtils.isEmpty(description) && selStart < description.length()) {
            setSelection(Math.min(description.length(), length()));
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * A null or empty value turns the cursor guard off.
     */
    public void setDescription(String des) {
        description = des;
    }

}
