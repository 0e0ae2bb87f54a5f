/*
 * Shows a page whose action bar changes transparency as a scroll view moves, above a header that
 * the scroll view zooms. initActionBarAndScroll sets the bar's fixed title and status bar height,
 * hands the bar to the scroll view, registers this activity for transparency changes and gives the
 * scroll view its header. onTranslucentChanged then shows the title only above an alpha of 48.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.TranslucentPageCallback;
import com.alderen.alpha1s.ui.custom.TranslucentActionBar1;
import com.alderen.alpha1s.ui.custom.TranslucentScrollView;

public class MainActivity22 extends BaseActivity1 implements TranslucentPageCallback, TranslucentScrollView.TranslucentChangedListener {

    private View headerView;
    private TranslucentActionBar1 actionBar;
    private TranslucentScrollView scrollView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        initActionBarAndScroll();
    }

    private void initActionBarAndScroll() {
        //创建沉浸式actionbar(标题 标题位置 左标题 背景 右标题 返回键)
        actionBar = (TranslucentActionBar1) findViewById(R.id.actionbar);
        actionBar.setData("个人中心", Gravity.CENTER_HORIZONTAL, null, 0, null, null);
        //设置actionbar为沉浸式


        actionBar.setNeedTranslucent();
        //设置状态栏高度


        actionBar.setStatusBarHeight(getStatusBarHeight());
        //得到scrollview，把actionbar传进去，通过actionbar的透明状态改变透明度
        scrollView = (TranslucentScrollView) findViewById(R.id.pullzoom_scrollview);
        scrollView.setTranslucentChangedListener(this);
        // The scroll view receives the action bar itself so it can change the bar's transparency
        // as it scrolls.
        scrollView.setTransView(actionBar);
        //得到scrollview的头部，需要缩放和获取缩放用的高度


        headerView = findViewById(R.id.lay_header);
        //设置scrollview的头部
        scrollView.setPullZoomView(headerView);

    }   
    
    /**
     * The page-switch pair from TranslucentPageCallback does nothing on this page.
     */
    @Override
    public void disablePageSwitch() {

    }

    @Override
    public void enablePageSwitch() {

    }


    @Override
    public void onTranslucentChanged(int changedAlpha) {
        // For example, an alpha of 49 shows the title, and 48 or less hides it.
        if (changedAlpha > 48) {
            actionBar.tvTitle.setVisibility(View.VISIBLE);
        } else actionBar.tvTitle.setVisibility(View.GONE);

    }
}
