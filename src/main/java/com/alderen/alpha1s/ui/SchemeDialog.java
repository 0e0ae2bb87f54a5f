/*
 * The promo scheme popup, built in code as a vertical column of icon, name and open button. It
 * shows itself from the constructor, so creating it is enough. The button dismisses the dialog and
 * opens the url in WebContentActivity, with the name as the title.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;

/**
 * The promo scheme popup: its icon and name, and a button that opens its page. It shows itself.
 */
public class SchemeDialog extends Dialog {

    public SchemeDialog(final Activity activity, final String name, String id, final String url, Bitmap icon) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is 48 raw pixels on every side, not density-scaled.
        content.setPadding(48, 48, 48, 48);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(icon);
        content.addView(image);
        TextView title = new TextView(activity);
        title.setText(name);
        content.addView(title);
        Button open = new Button(activity);
        open.setText(R.string.ui_scheme_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the page opens, so it is gone when the user comes back.
                dismiss();
                activity.startActivity(new Intent(activity, WebContentActivity.class).putExtra("WEB_TITLE", name).putExtra("WEB_URL", url));
            }
        });
        content.addView(open);
        setContentView(content);
        // Showing from the constructor means callers must not call show again.
        show();
    }
}
