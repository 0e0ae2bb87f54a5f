/*
 * Handles the verification-code step for the presenter's phone number. The fragment registers as
 * the FindPwdPresenter's view, shows a prompt with the number highlighted, asks for a code and
 * submits the typed code. After the presenter reports a send, a java.util.Timer counts down on its
 * own thread and posts each label change through handler. While timer is non-null, the get-code
 * button sends nothing. onPause cancels the countdown.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.presenter.FindPwdPresenter;
import com.alderen.alpha1s.ui.presenter.FindPwdView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FindPwdByPhoneFragment extends BaseFragment implements FindPwdView {

    private View rootView;
    private FindPwdPresenter presenter;
    /**
     * The handler posts to the looper of the thread that built the fragment; timer ticks use it to
     * reach the views.
     */
    private Handler handler = new Handler();//用于处理发送验证码
    private Timer timer; //倒计时
    /**
     * Seconds left. The timer thread decrements it, and it goes back to 60 when the countdown ends
     * or onPause cancels it.
     */
    private int countdown = 60;

    private Button getCodeButton;
    private TextView tipView;
    private Button submitButton;
    private EditText codeEdit;


    public FindPwdByPhoneFragment(FindPwdPresenter presenter) {
        // The presenter gets this fragment as its view at construction, before any views exist.
        this.presenter = presenter;
        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_pwd_by_phone, null);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        // Cancelling stops ticks from posting while the fragment is paused. The countdown starts
        // over, so that a code can be asked for again.
        if(this.timer != null) {
            try{
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timer = null;
            countdown = 60;
            getCodeButton.setText(R.string.ui_register_get_vertify_code);
        }
        super.onPause();
    }

    @Override
    protected void initViews() {
        this.tipView = (TextView) this.rootView.findViewById(R.id.txt_note);
        String note = ((BaseActivity)getActivity()).getStringByName("ui_forget_phone_prompt");

        // The prompt needs a '#'. The span covers the phone number inserted there: with '#' at
        // index 10 and an 11-digit number, it runs from 10 to 21. replace swaps every '#', but
        // only the first one is styled.
        int from = note.indexOf("#");
        int to = from + presenter.phone.length();
        String content = note.replace("#",presenter.phone);
        SpannableString spannableString = new SpannableString(content);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);
        // The size is 17 dip.
        spannableString.setSpan(sizeSpan, from, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.phone_number)), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannableString);

        this.getCodeButton = (Button) this.rootView.findViewById(R.id.btn_phone_verification_code);
        this.submitButton = (Button) this.rootView.findViewById(R.id.btn_submit);
        this.codeEdit = (EditText) this.rootView.findViewById(R.id.edt_phone_verification_code);
    }

    @Override
    protected void initListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null timer means a countdown is running.
                if(timer == null) {
                    presenter.sendCode(presenter.phone);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString();
                // An empty code shows a prompt and never reaches the presenter.
                if(code.equals("")) {
                    ((BaseActivity) getActivity()).showToast("ui_register_code_placeholder");
                } else {
                    presenter.verifyCode(presenter.phone, code);
                }
            }
        });
    }

    @Override
    public void onCodeVerified(String code, FindPwdPresenter.LoginInfo loginInfo) {

    }

    @Override
    public void onCodeSent(final boolean success, final FindPwdPresenter.LoginInfo loginInfo,final JSONObject json) {
        // The countdown starts whatever success says. A running timer is cancelled first, so two
        // timers never tick at once.
        if(this.timer != null) {
            try{
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.timer = new Timer();

        // With delay 0 and period 1000 ms, the first tick takes countdown from 60 to 59 at once.
        // The label shows 59s down to 1s, and the sixtieth tick ends the countdown.
        this.timer.schedule(new TimerTask() {

            @Override
            public void run() {
                countdown--;
                if(countdown > 0) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The seconds are wrapped in a colored font tag, put in place of '#'
                            // in the resend text, and rendered as HTML.
                            String count = "<font color='#e74c3c'>"+countdown+"s</font>";

                            String sendCodeStr = ((BaseActivity)getActivity()).getStringByName("ui_register_resend_time").replace("#", count);
                            getCodeButton.setText(Html.fromHtml(sendCodeStr));
                        }
                    });
                } else {
                    // Cancelling inside the task stops later runs, and the reset lets the next
                    // send start a fresh minute.
                    timer.cancel();
                    timer = null;
                    countdown = 60;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // getActivity() returns null once the fragment is detached; the
                                // catch keeps a late post from crashing.
                                getCodeButton.setText(getActivity().getResources().getString(R.string.ui_register_get_vertify_code));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onVerifyCodeFailed() {
        // Shows only a short toast; the typed code stays in the field.
        Resources resources = getActivity().getResources();
        String prompt = resources.getString(R.string.ui_register_prompt_vertify_code_failed);
        Toast.makeText(getActivity(),prompt,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPhoneChecked(final Boolean phoneChecked) {

    }

    @Override
    public void onVerifyResult(final FindPwdPresenter.FindPwdError error) {
    }
}
