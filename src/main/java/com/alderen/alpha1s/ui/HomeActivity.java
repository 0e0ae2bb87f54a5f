/*
 * Shows the app's landing screen: a banner that turns through three robot images, plus entries to
 * register, log in or try the app without an account. initData finds the views and sets up the
 * banner, and initListeners wires each control, so initData must run first. The two arrow images
 * move the banner one page at a time by briefly enabling manual paging around the jump. The try-it
 * button also logs a "LoginByQuickPlay" event.
 */
package com.alderen.alpha1s.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.library.UbtBanner.ConvenientBanner;
import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolder;
import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolderCreator;

import java.util.Arrays;

/**
 * 首页活动界面，包括注册和登录等功能
 */
public class HomeActivity extends BaseActivity
{
	private Button registerButton;

	private Button experienceButton;

	private TextView loginText;

	private ImageView leftSwitch;
	private ImageView rightSwitch;

	/**
	 * Drawable resource ids; the banner holder loads each id as an image.
	 */
	private Integer[] bannerImages = new Integer[]{
			R.drawable.home_robot_1,
			R.drawable.home_robot_2,
			R.drawable.home_robot_3};

	private ConvenientBanner banner;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		initData();
		initListeners();

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		((AlphaApplication)getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initData()
	{
		registerButton = (Button)findViewById(R.id.btn_register);
		loginText = (TextView)findViewById(R.id.txt_login);
		experienceButton = (Button)findViewById(R.id.btn_experience);
		//初始化轮转图
		banner = (ConvenientBanner)findViewById(R.id.convenientBanner);
		// Each holder keeps the one ImageView it created, so updateView has to be called on the same
		// holder that built that view.
		banner.setPages(new BannerHolderCreator() {
			@Override
			public Object createHolder() {
				return new BannerImageHolder();
			}
		},Arrays.asList(bannerImages));
		//设置循环时间，单位：ms
		banner.startTurning(3000L);
		leftSwitch = (ImageView) findViewById(R.id.switch_left);
		rightSwitch = (ImageView) findViewById(R.id.switch_right);


	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void initListeners()
	{
		registerButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		loginText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		experienceButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, MainHomeActivity.class);
				startActivity(intent);
				// The event is recorded after the next screen has been started.
				com.tracking.analytics.EventTracker.trackEvent(HomeActivity.this,"LoginByQuickPlay",null);
			}
		});

		leftSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow moves the banner forward one page.
				showNextPage();
			}
		});

		rightSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right arrow moves the banner back one page.
				showPreviousPage();
			}
		});


	}

	/**
	 * The holder keeps the one view from createView in a field, so updateView always draws into
	 * that view.
	 */
	public static class BannerImageHolder implements BannerHolder<Integer>{
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void updateView(Context context, int position, Integer data) {
			// Glide loads the drawable id and stretches it to fill the view, as set by FIT_XY in
			// createView.
			Glide.with(context)
					.load(data)
					.into(imageView);
		}
	}


		/**
         *  轮转到后一页
         */
        private void showNextPage(){
			//当manualPageable:true 时可以手动翻页，如果为false，则不能手动翻页
			banner.setManualPageable(true);
			// The target is the pager's current item plus one; for example, item 4 becomes item 5.
			banner.setcurrentitem(banner.getViewPager().getCurrentItem()+1);
			// Paging is turned off again at once, so swipes stay blocked and only these buttons
			// change the page.
			banner.setManualPageable(false);
		}

	/**
	 *  轮转到前一页
	 */
	private void showPreviousPage(){
		//当manualPageable:true 时可以手动翻页，如果为false，则不能手动翻页
		banner.setManualPageable(true);
		// The target is the pager's current item minus one; for example, item 4 becomes item 3.
		banner.setcurrentitem(banner.getViewPager().getCurrentItem()-1);
		banner.setManualPageable(false);
	}
}
