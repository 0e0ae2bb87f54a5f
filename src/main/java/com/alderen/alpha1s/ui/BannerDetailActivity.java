/*
 * Shows one Square banner's recommended picture under a fixed title. start puts the banner in the
 * intent, and onCreate unwraps it from its PG.Holder and loads the picture with Glide.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.baoyz.pg.PG;
import com.bumptech.glide.Glide;

/**
 * A banner of the Square page that leads to actions: its picture, under its title.
 */
public class BannerDetailActivity extends BaseActivity {

    /** @param banner a BannerInfo, as PG.convertParcelable makes it */
    public static void start(Activity activity, Parcelable banner) {
        activity.startActivity(new Intent(activity, BannerDetailActivity.class).putExtra("banner", banner));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        setTitleText(getStringByName("ui_banner_detail"));
        // The extra is the PG.Holder made by PG.convertParcelable, so this cast reads the
        // BannerInfo from its value.
        BannerInfo banner = (BannerInfo) ((PG.Holder) getIntent().getParcelableExtra("banner")).value;
        // dontAnimate shows the picture at once, without Glide's fade-in.
        Glide.with(this).load(banner.recommendImage).dontAnimate().into((ImageView) findViewById(R.id.img_banner));
    }
}
