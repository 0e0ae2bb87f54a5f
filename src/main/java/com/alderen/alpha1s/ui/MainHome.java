/*
 * Runs a bottom-tab home screen whose single container holds either a Square page or a My page.
 * onCreate binds the tab views and their click listeners, then adds a new SquareFragment as the
 * first page. Each tab click creates its fragment on first use, records it in currentFragment and
 * replaces the container's content with it.
 */
package com.alderen.alpha1s.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.fragment.MyFragment;
import com.alderen.alpha1s.ui.fragment.SquareFragment;

public class MainHome extends BaseActivity {

    private RelativeLayout laySquareTab;
    private RelativeLayout layRobotTab;
    private RelativeLayout layMyTab;
    private ImageView ivRobotTab;
    private TextView tabSquare;
    private TextView tabMy;
    private ImageView ivSquare;
    private ImageView ivMy;
    private ImageView ivMessageState;


    private Fragment currentFragment;
    private MyFragment myFragment;
    private SquareFragment squareFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No page is restored after a recreation, so the Square page made below is the only one;
        // its list page needs the presenter that the Square page makes.
        super.onCreate(null);
        setContentView(R.layout.activity_main_hom);

        // Runs before the first page is added, so the tab views and their listeners are in place
        // from the start.
        initViews();

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if (currentFragment == null) {
            squareFragment = new SquareFragment();
            currentFragment = squareFragment;
            // The Square page is kept in squareFragment, so tapping the Square tab later reuses
            // this same object.
            fragmentTransaction.add(R.id.container, squareFragment).commit();
        } else {
            fragmentTransaction.add(R.id.container, currentFragment).commit();
        }
    }

    @Override
    protected void initViews() {
        laySquareTab = (RelativeLayout) findViewById(R.id.rl_square_tab);
        layRobotTab = (RelativeLayout) findViewById(R.id.rl_robot_tab);
        ivRobotTab = (ImageView) findViewById(R.id.iv_robot_tab);
        layMyTab = (RelativeLayout) findViewById(R.id.rl_my_tab);
        tabSquare = (TextView) findViewById(R.id.tab_square);
        tabMy = (TextView) findViewById(R.id.tab_my);
        ivSquare = (ImageView) findViewById(R.id.iv_square);
        ivMy = (ImageView) findViewById(R.id.iv_my);
        ivMessageState = (ImageView) findViewById(R.id.iv_message_state);

        // Replace removes the page that was showing, so a page's view is rebuilt when its tab is
        // chosen again; the fragment object itself is kept in its field and reused.
        layMyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }

                currentFragment = myFragment;
                // Each click takes the manager afresh and begins its own transaction rather than
                // using the fields, so no transaction is shared between clicks.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.container, myFragment);
                fragmentTransaction.commit();
            }
        });

        laySquareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (squareFragment == null) {
                    squareFragment = new SquareFragment();
                }

                currentFragment = squareFragment;

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.container, squareFragment);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }


}
