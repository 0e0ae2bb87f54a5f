/*
 * Plays a split animation on entry, and when it ends forwards the received intent to
 * _RemoteActivity and closes itself.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.custom.ActivitySplitAnimationUtil;

//_RemoteActivity guide slide animation
public class RemoteTurnAroundActivity extends BaseActivity implements ActivitySplitAnimationUtil.SplitAnmiListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prepareAnimation runs before super.onCreate and setContentView, while animate runs only
        // after the layout is set. This activity is registered as the finish listener.
        ActivitySplitAnimationUtil.prepareAnimation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_turn_around);

        ActivitySplitAnimationUtil.animate(this, 1500, this);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onAminFinish() {
        // Reusing the intent carries its extras on, and finish drops this transition page from the
        // back stack.
        Intent intent = getIntent();
        intent.setClass(RemoteTurnAroundActivity.this, _RemoteActivity.class);
        startActivity(intent);
        finish();
    }
}
