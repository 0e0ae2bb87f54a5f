/*
 * Offers three remote pad types, one per button. open ties each button to its RemoteType, which
 * the click sends to RemoteIntroduceActivity as "REMOTE_TYPE".
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.RemotePresenter.RemoteType;

/**
 * Picks a remote pad type, and opens its guide.
 */
public class RemoteSelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_sel);
        setTitleText(getString(R.string.ui_remote_select));
        open(R.id.btn_remote_footbool, RemoteType.footbool_type);
        open(R.id.btn_remote_combat, RemoteType.combat_type);
        open(R.id.btn_remote_dancer, RemoteType.dancer_type);
    }

    /**
     * type is final so the click listener can capture it, one value per button.
     */
    private void open(int button, final RemoteType type) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemoteSelActivity.this, RemoteIntroduceActivity.class).putExtra("REMOTE_TYPE", type));
            }
        });
    }
}
