/*
 * Shows a plain screen titled by the "ui_dynamic" string, whose text is the "video_path" extra
 * when "send_type" is 3 and the intent's data for any other value; a missing Uri shows as "null"
 * through String.valueOf.
 */
package com.alderen.alpha1s;

import android.os.Bundle;
import android.widget.TextView;

import com.alderen.alpha1s.ui.BaseActivity;

/**
 * A new post: "send_type" 2 sends the picture of the intent's data, 3 the video at "video_path".
 */
public class DynamicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_dynamic"));
        ((TextView) findViewById(R.id.txt_content)).setText(getIntent().getIntExtra("send_type", 0) == 3
                ? getIntent().getStringExtra("video_path") : String.valueOf(getIntent().getData()));
    }
}
