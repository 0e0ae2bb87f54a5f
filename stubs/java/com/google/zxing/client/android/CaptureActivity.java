package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for ZXing's scanner screen, which reads a QR code with the camera: the text that the
 * camera would read is typed in instead. Scan returns it as the extra "Result_text"; the other way
 * (typing the serial number in the app) returns "__Result_other_way__".
 */
public class CaptureActivity extends Activity {

    private static final String RESULT_TEXT = "Result_text";
    private static final String OTHER_WAY = "__Result_other_way__";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        code.setHint("The code's text");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(button("Scan", code));
        layout.addView(button("Type the number instead", null));
        setContentView(layout);
    }

    /** A button that returns the code's text, or the other way when code is null. */
    private Button button(String text, final EditText code) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_TEXT, code == null ? OTHER_WAY : code.getText().toString()));
                finish();
            }
        });
        return button;
    }
}
