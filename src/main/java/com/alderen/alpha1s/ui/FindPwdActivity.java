/*
 * Runs password recovery inside main_content. onCreate makes the FindPwdPresenter shared by both
 * steps and shows the account step. The caller's "isPhoneLogin" is passed to that step, and is
 * true when absent. showPhoneStep swaps in the code step, and onActivityResult forwards each
 * result to whichever step is showing.
 */
package com.alderen.alpha1s.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.fragment.FindPwdByPhoneFragment;
import com.alderen.alpha1s.ui.fragment.FindPwdFragment;
import com.alderen.alpha1s.ui.presenter.FindPwdPresenter;

/**
 * Password recovery, from the sign-in page's "forgot password": the account step (FindPwdFragment,
 * by phone or, when "isPhoneLogin" is false, by email), then for a phone the code step
 * (FindPwdByPhoneFragment). The steps share one presenter.
 */
public class FindPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No step is restored after a recreation: each is made here with the presenter.
        super.onCreate(null);
        setContentView(R.layout.activity_find_pwd);
        setTitleText(getString(R.string.ui_login_forget_pwd));
        presenter = new FindPwdPresenter(this);
        Bundle args = new Bundle();
        // A caller that sends no flag gets recovery by phone.
        args.putBoolean("isPhoneLogin", getIntent().getBooleanExtra("isPhoneLogin", true));
        Fragment step = new FindPwdFragment((FindPwdPresenter) presenter);
        step.setArguments(args);
        show(step);
    }

    /** The code step, for the phone number that the account step found. */
    public void showPhoneStep() {
        show(new FindPwdByPhoneFragment((FindPwdPresenter) presenter));
    }

    private void show(Fragment step) {
        // replace leaves exactly one step in main_content, which onActivityResult relies on.
        // Because nothing is added to the back stack, back closes the whole screen rather than
        // returning to the account step.
        getFragmentManager().beginTransaction().replace(R.id.main_content, step).commit();
    }

    /** The account step starts the country picker from here; its answer goes on to the step. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the step in main_content at the moment it arrives.
        getFragmentManager().findFragmentById(R.id.main_content).onActivityResult(requestCode, resultCode, data);
    }
}
