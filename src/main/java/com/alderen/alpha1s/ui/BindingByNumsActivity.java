/*
 * Binds a robot to the logged-in user from a serial number typed into a NumInputsView. The submit
 * button checks for a user, then passes the user id and the typed text to the presenter, which
 * answers through onNumsIncomplete or onBindResult. A result of 0 moves on to ScanAlphaActivity
 * and closes this screen; other codes only show a toast. The back button and the back layout both
 * close the screen.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.BindingPresenter;
import com.alderen.alpha1s.ui.presenter.BindingView;
import com.alderen.alpha1s.ui.custom.NumInputsView;

public class BindingByNumsActivity extends BaseActivity implements BindingView{

	private Button submitButton;
	private NumInputsView numInputsView;
	private Button backButton;
	private LinearLayout backLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_binding_by_nums);
		
		presenter = new BindingPresenter(this,this);
		
		initData();
		initListeners();
	}
	
	@Override
	protected void initData() {
		submitButton = (Button)findViewById(R.id.btn_submit);
		numInputsView = (NumInputsView)findViewById(R.id.edt_nums_input);
		backButton = (Button)findViewById(R.id.btn_back);
		backLayout = (LinearLayout)findViewById(R.id.lay_back);
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a user there is no id to bind to, so a login prompt is shown and nothing
				// is sent.
				if (((BindingPresenter)presenter).getUserInfo() == null){
					showToast("ui_action_need_login_title");
					return;
				}

				((BindingPresenter)presenter).bindDevice(((BindingPresenter)presenter).getUserInfo().userId+"",numInputsView.getText());
			}
		});
		
		// A single listener is shared by the button and the layout around it, so either one closes
		// the screen.
		View.OnClickListener backListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindingByNumsActivity.this.finish();
			}
		};
		
		backLayout.setOnClickListener(backListener);
		backButton.setOnClickListener(backListener);
	}

	@Override
	protected void initViews() {

	}
	

	@Override
	public void onReadHeadImgFinish(boolean isResult, Bitmap bitmap) {

	}

	@Override
	public void onNumsIncomplete() {
		// Prompts for a nine-character number.
		Toast.makeText(this,"请输入九位字符编号",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBindResult(int result)
	{
			// 0 is the only code that leaves the screen; the user stays to retry on every other
			// code.
			if (result == 0) {
				Toast.makeText(this,"绑定成功！",Toast.LENGTH_SHORT).show();
				startActivity(new Intent().setClass(this,ScanAlphaActivity.class));
				finish();
			}
			else if (result == 2002)
			{
				// 2002 gets the already-bound message.
				Toast.makeText(this,"该设备已被绑定",Toast.LENGTH_SHORT).show();
			}
			else if (result == 2001){
				Toast.makeText(this,"该序列号无效",Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Any code other than 0 and 2002, including 2001, shows the invalid serial number
				// message.
				Toast.makeText(this,"该序列号无效",Toast.LENGTH_SHORT).show();
			}

	}
}
