/*
 * Checks under Robolectric that DesContentEditText keeps the cursor out of its fixed leading text,
 * and that it stops doing so once the fixed text is empty.
 */
package com.alderen.alpha1s;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesContentEditTextTest {

    @Test
    public void cursorInsideFixedTextMovesToItsEndUnlessTheTextIsEmpty() {
        DesContentEditText edit = new DesContentEditText(Robolectric.setupActivity(Activity.class), null);
        edit.setText("To: Alpha");
        edit.setFixedText("To: ");
        edit.setSelection(1);
        // Position 1 lies inside "To: " (4 characters), so the cursor moves to 4.
        assertEquals(4, edit.getSelectionStart());
        edit.setSelection(2, 7);
        assertEquals(4, edit.getSelectionStart());
        // A range that starts inside the fixed text collapses to a single cursor at 4, losing its
        // end at 7.
        assertEquals(4, edit.getSelectionEnd());
        edit.setSelection(6);
        assertEquals(6, edit.getSelectionStart());
        edit.setText("To: ");
        edit.setSelection(4);
        // Deleting the space leaves "To:" (3 characters), shorter than the fixed text; the cursor
        // ends at 3, the text's end.
        edit.getText().delete(3, 4);
        assertEquals(3, edit.getSelectionStart());

        edit.setFixedText("");
        edit.setSelection(1);
        assertEquals(1, edit.getSelectionStart());
    }
}
