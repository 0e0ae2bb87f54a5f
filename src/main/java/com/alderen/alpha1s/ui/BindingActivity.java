/*
 * Asks the user whether to bind a robot, showing the user's avatar and nickname from the
 * presenter. The bind button opens the QR scanner under request code 1001, and the other button
 * goes on to ScanAlphaActivity and closes this screen. When the scanner reports the other-way
 * marker, the flow continues in BindingByNumsActivity for entering the number by hand. The avatar
 * arrives later through onReadHeadImgFinish.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.ui.presenter.BindingPresenter;
import com.alderen.alpha1s.ui.presenter.BindingView;
import com.alderen.alpha1s.ui.custom.RoundImageView;

public class BindingActivity extends BaseActivity implements BindingView{
	private Button notBindButton;
	private Button bindButton;
	private RoundImageView headImage;
	private TextView nickNameText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_binding);
		
		presenter = new BindingPresenter(this,this);
		
		initData();
		initListeners();
	}
	
	@Override
	protected void initData() {
		notBindButton = (Button)findViewById(R.id.btn_not_bind);
		bindButton = (Button)findViewById(R.id.btn_bind);
		headImage = (RoundImageView) findViewById(R.id.img_head);
		nickNameText = (TextView) findViewById(R.id.txt_nick_name_head);

		// With no user info, the avatar and nickname keep whatever the layout gives them.
		UserInfo userInfo = ((BindingPresenter)presenter).getUserInfo();

		if (userInfo != null){
			//获取头像图片
			((BindingPresenter)presenter).loadHeadImage(userInfo.userImage,headImage.getLayoutParams().height,headImage.getLayoutParams().width);
			nickNameText.setText(userInfo.userName);
		}
	}

	@Override
	protected void initListeners() {
		bindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BindingActivity.this, CaptureActivity.class);
				// The scanner's result returns in onActivityResult under the same code, 1001.
				startActivityForResult(intent, 1001);
			}
		});
		
		notBindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BindingActivity.this, ScanAlphaActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initViews() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 ){
			if (data != null){
				String scanResult = (String)data.getExtras().get("Result_text");
				// Only the "__Result_other_way__" marker is acted on here; any other scan text is
				// ignored by this screen.
				if ( scanResult.equals("__Result_other_way__")){
					// This activity's own launch intent is reused with a new target class, so its
					// extras carry over to the number screen.
					Intent intent = getIntent();
					intent.setClass(BindingActivity.this, BindingByNumsActivity.class);
					this.startActivity(intent);
				}
				
			}
		}
	}

	@Override
	public void onReadHeadImgFinish(boolean isResult, Bitmap bitmap) {
		// A failed load leaves the current image in place.
		if(isResult){
			headImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onNumsIncomplete() {

	}

	@Override
	public void onBindResult(int result) {

	}
}
