/*
 * Adds only the inflation constructor; every limit on the input comes from the attributes in its
 * layout, none from code.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input of a robot's serial number, whose characters its layout limits to nine.
 */
public class NumInputsView extends EditText {

    public NumInputsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
