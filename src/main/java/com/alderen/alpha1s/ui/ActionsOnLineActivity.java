/*
 * Shows online actions in three swipeable tabs, basic, dance and story, each an
 * ActionsTypeFragment picked by page position. A search box filters the page in front. The pager
 * adapter records the page in front in currentFragment, and the text watcher sends each edit to
 * that page's filterActions. The adapter keeps each page in a map and never tears it down, so a
 * page's state survives swiping away.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.fragment.ActionsTypeFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActionsOnLineActivity extends BaseActivity {

    protected ViewPager viewPager;

    private TextView searchText, backText;

    private EditText searchEdit;

    private ImageView searchIcon, backIcon;

    private List<String> titles;

    /**
     * Null until the adapter first sets a primary page; edits made before then are dropped.
     */
    private ActionsTypeFragment currentFragment;

    private ActionsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_online);

        initViews();

        initListeners();

        // The titles are filled before the pager and tabs are set up, because the adapter reads
        // its count and titles from this list.
        titles = new ArrayList<String>();

        titles.add(getResources().getString(R.string.ui_action_type_basic));

        titles.add(getResources().getString(R.string.ui_action_type_dance));

        titles.add(getResources().getString(R.string.ui_action_type_story));

        initViewPager();

        initTabs();
    }


    private void initTabs() {
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Fixed mode gives the three tabs equal widths.
        tabs.setTabMode(TabLayout.MODE_FIXED);

        // The tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }

    protected void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager_list);

        pagerAdapter = new ActionsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchText = (TextView) findViewById(R.id.txt_search);
        backText = (TextView) findViewById(R.id.txt_back);
        backIcon = (ImageView) findViewById(R.id.img_back_icon);

    }

    @Override
    protected void initListeners() {
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search icon and hint text are hidden while the box has focus and shown again
                // when it loses focus.
                if (hasFocus) {
                    searchIcon.setVisibility(View.GONE);
                    searchText.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                    searchText.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Converts the Editable to a String; clearing the box sends an empty key.
                String key = s + "";
                if (currentFragment != null)
                    currentFragment.filterActions(key);
            }

        });


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        backIcon.setOnClickListener(onClickListener);
        backText.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {

    }


    class ActionsPagerAdapter extends FragmentPagerAdapter {

        public ActionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps each position to its fragment, so each position is made only once.
         */
        LinkedHashMap<Integer, Fragment> fragmentCache = new LinkedHashMap<>();

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            if (fragmentCache.containsKey(position)) {
                fragment = fragmentCache.get(position);
            } else {
                // The position selects the action type, matching the title at the same index.
                fragment = ActionsTypeFragment.newInstance(position, null);
            }


            if (!fragmentCache.containsKey(position))
                fragmentCache.put(position, fragment);

            return fragment;

        }

        /**
         * Not calling super keeps the fragment attached, so a page swiped away keeps its views and
         * filter state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // 页面保留在缓存中，不做销毁
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);

            // Every page comes from getItem, so the cast to ActionsTypeFragment holds.
            currentFragment = (ActionsTypeFragment) object;
        }

    }

}
