/*
 * Walks the user through a paged guide to the remote screen, then moves on to RemoteInfoActivity.
 * In landscape, onCreate sets five page images and starts at page 0. initViews loads that page's
 * bitmap and pairs each page with a control and its note. Each tap on the image advances one page,
 * swaps the bitmap and shows only that page's pair. The start button tells the presenter to start
 * the remote and forwards the received intent. pageBitmap is recycled before each replacement and
 * again in onDestroy.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.BitmapLoader;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model._RemoteInfo;
import com.alderen.alpha1s.ui.presenter.NotePlayListener;
import com.alderen.alpha1s.ui.presenter.RemotePresenter;

import java.util.List;

//_RemoteActivity page guide instructions, turn pages when click
public class RemoteIntroduceActivity extends BaseActivity implements NotePlayListener {

    private ImageView pageImage;
    private int[] pageImageIds;
    private View[][] pageViews;
    private Button startButton;
    private TextView noteText;

    private Bitmap pageBitmap;

    /**
     * Stays -1 until onCreate reads the configuration. initViews and initListeners branch on it,
     * so both must run after that read.
     */
    private int orientation = -1;
    /**
     * Index into both pageImageIds and pageViews. It stays -1 outside landscape, where neither
     * array is used.
     */
    private int pageIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page images, the highlighting and the page taps exist only in landscape. In
        // portrait, only startButton and noteText are looked up, and the start button works.
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_remote_introduce_landscape);
            // The five pages are listed in the same order as the rows of pageViews, so page i
            // highlights row i.
            pageImageIds = new int[]{R.drawable.note_page_left_top,
                R.drawable.note_page_center_top, R.drawable.note_page_right_top,
                R.drawable.note_page_center_bottom, R.drawable.note_page_center_last};
            pageIndex = 0;
        }else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_remote_introduce);
        }
        presenter = new RemotePresenter(this,this);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        startButton = findViewById(R.id.btn_start);
        noteText = findViewById(R.id.btn_start_note);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageImage = findViewById(R.id.img_note_main);

            // Frees any earlier bitmap before a new one replaces it. On the first call pageBitmap
            // is still null, so nothing is freed.
            if (pageBitmap != null && !pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }
            // The image for page pageIndex (0 at start) is decoded at a size taken from the image
            // view's layout params and converted with dip2px. highlightPage is not called for page
            // 0, so its views start out as the layout declares them.
            pageBitmap = BitmapLoader.loadBitmap(getResources(),pageImageIds[pageIndex],
                DensityUtils.dip2px(this, pageImage.getLayoutParams().height),
                DensityUtils.dip2px(this, pageImage.getLayoutParams().width));
            pageImage.setImageBitmap(pageBitmap);

            // Each row holds a control and its note. The last row is the start button and its
            // note, which are revealed on the final page.
            pageViews = new View[][]{
                {findViewById(R.id.txt_model), findViewById(R.id.txt_model_note)}
                , {findViewById(R.id.txt_title), findViewById(R.id.txt_title_note)}
                , {findViewById(R.id.img_calcel), findViewById(R.id.txt_calcel_note)}
                , {findViewById(R.id.btn_setting), findViewById(R.id.txt_bottom_note)}
                , {startButton, noteText}};
        }
    }

    /**
     * Makes both views of row pageNumber visible and sets the rest INVISIBLE, so they keep their
     * space in the layout. A number outside 0..4 hides every row.
     */
    private void highlightPage(int pageNumber) {
        for (int i = 0; i < pageViews.length; i++) {
            if (i == pageNumber) {
                pageViews[i][0].setVisibility(View.VISIBLE);
                pageViews[i][1].setVisibility(View.VISIBLE);
            }else{
                pageViews[i][0].setVisibility(View.INVISIBLE);
                pageViews[i][1].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initListeners() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps past the last page still raise pageIndex, for example from 4 to 5. The
                    // bound check then fails, so the image and highlighting stay on page 4.
                    pageIndex++;
                    if (pageIndex < pageImageIds.length) {
                        // The old bitmap is released before the next one is decoded, so only one
                        // page image is held at a time.
                        if (pageBitmap != null && !pageBitmap.isRecycled()) {
                            pageBitmap.recycle();
                            System.gc();
                        }
                        pageBitmap = BitmapLoader.loadBitmap(getResources(), pageImageIds[pageIndex],
                            DensityUtils.dip2px(RemoteIntroduceActivity.this, pageImage.getLayoutParams().height),
                            DensityUtils.dip2px(RemoteIntroduceActivity.this, pageImage.getLayoutParams().width));
                        pageImage.setImageBitmap(pageBitmap);
                        highlightPage(pageIndex);
                    }
                }
            });
        }

        // This listener works in both orientations. startRemote runs first. Then the received
        // intent, with its extras, goes to RemoteInfoActivity, and the guide finishes so Back
        // skips it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RemotePresenter) presenter).startRemote();
                Intent intent = getIntent();
                intent.setClass(RemoteIntroduceActivity.this, RemoteInfoActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRemoteInfoLoaded(_RemoteInfo remoteInfo, boolean isLoading) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void notePlayPause(List<String> list, PlayConstants.PlaybackState currentState) {

    }

    @Override
    public void notePlayContinue(List<String> list, PlayConstants.PlaybackState currentState) {

    }

    @Override
    public void notePlayFinish(List<String> list, PlayConstants.PlaybackState currentState, String playingNote) {

    }

    @Override
    public void notePlayStart(List<String> list, ActionInfo action, PlayConstants.PlaybackState currentState) {

    }

    @Override
    public void onNoteListLoaded(List<String> actions) {

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    protected void onDestroy() {
        // Releases the last page bitmap before teardown. In portrait pageBitmap is null, so only
        // gc is requested.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void notePlayCycleNext(String noteCode) {

    }


}
