package com.alderen.alpha1s;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

class DesContentEditText extends EditText
{
	private String fixedText = "";

    public DesContentEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    
    @Override
    public void onDraw(Canvas canvas) 
    {
		super.onDraw(canvas);
    }

	// 光标不允许移到固定文本之前
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) 
	{
		// The cursor may not sit inside the fixed text; it snaps to the fixed text's end, or to
		// the text's end when a delete left the text shorter. A cursor that moves re-enters here.
		// An empty fixedText turns this off.
		if((!TextUtils.isEmpty(fixedText)) && selStart < fixedText.length())
		{
			setSelection(Math.min(fixedText.length(), length()));
		}
        else 
        {
            super.onSelectionChanged(selStart, selEnd);
        }
	}
	
	public void setFixedText(String fixedText)
	{
		this.fixedText = fixedText;
	}
}
