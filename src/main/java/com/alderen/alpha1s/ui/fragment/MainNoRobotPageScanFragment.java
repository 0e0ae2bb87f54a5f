/*
 * Scans for robots over Bluetooth and connects to one, all through a ScanPresenter that is created
 * per view. Found devices fill a result list with a connect button on each row, and previously
 * known robots fill a history list that connects when a row is tapped. Both paths show a reusable
 * loading dialog with a timeout that stops the connection attempt, then pass the row's map to
 * presenter.connect. The presenter follows the fragment lifecycle: it is created in onCreateView,
 * resumed in onResume, paused in onPause and released in onDestroyView. A successful connection
 * calls presenter.onConnectSuccess and closes the host activity. While a transition animates, the
 * static MainHomeActivity.pageSwitchAllowed flag blocks page switching.
 */
package com.alderen.alpha1s.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.bluetooth.connect.callback.ConnectCallback;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.MainHomeActivity;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ScanPresenter;
import com.alderen.alpha1s.ui.presenter.ScanView;
import com.alderen.alpha1s.utils.DebugLog.Logger;
import com.ubtechinc.robot.RobotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainNoRobotPageScanFragment extends BaseFragment implements ActionLoadCallback, ScanView {
    private View rootView;
    private RelativeLayout bottomLayout;
    private ImageView scanLogo;
    private ListView resultList;
    /**
     * Each row is a map. Only the name and mac keys are bound to views, while the head resource
     * and connect state are stored alongside them.
     */
    private List<Map<String, Object>> resultData;
    private SimpleAdapter resultAdapter;
    private ListView historyList;
    private FragmentAnimListener listener;
    private List<Map<String, Object>> historyData;
    private SimpleAdapter historyAdapter;
    /**
     * Created on the first connect tap and then shared by both lists and by the presenter
     * callbacks that close it or change its tip.
     */
    private LoadingDialog loadingDialog;
    private TextView scanStateText;
    private ScanPresenter presenter;
    private boolean scanning = false;
    private GifImageView scanGif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_robot_main_page_scan, null);
        // The presenter must exist before initViews, because initViews reads the history robots
        // from it.
        presenter = new ScanPresenter(this, (BaseActivity) getActivity());
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        presenter.resume();
        super.onResume();
    }

    public void setListener(FragmentAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0)
            return null;
        else {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Unlike the robot page, this fragment writes the host's static flag directly
                    // instead of going through its listener.
                    MainHomeActivity.pageSwitchAllowed = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MainHomeActivity.pageSwitchAllowed = true;
                }
            });
            return animator;
        }
    }

    @Override
    protected void initViews() {
        bottomLayout = rootView.findViewById(R.id.lay_bottom);
        scanStateText = rootView.findViewById(R.id.txt_scan_state);
        scanGif = rootView.findViewById(R.id.gif_scan_logo);
        scanLogo = rootView.findViewById(R.id.img_scan_logo);
        // The cast requires the layout's GIF view to hold a GifDrawable. One loop and an immediate
        // pause keep it still until a scan starts.
        GifDrawable drawable = (GifDrawable) scanGif.getDrawable();
        drawable.setLoopCount(1);
        drawable.pause();


        resultList = (ListView) rootView.findViewById(R.id.lst_robots_result);
        resultData = new ArrayList<>();
        resultAdapter = new SimpleAdapter(getActivity(), resultData, R.layout.layout_robot_item_record_with_using, new String[]{"map_val_rebot_info_str", "map_val_robot_mac"}, new int[]{R.id.txt_name, R.id.txt_mac}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);

                Button connBtn = (Button) itemView.findViewById(R.id.btn_conn);
                connBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.create(getActivity(), MainNoRobotPageScanFragment.this);
                        }
                        // The timeout callback is set again on every tap, because the dialog is
                        // shared and setConnectCallback may have swapped it during an earlier
                        // attempt.
                        loadingDialog.connectCallback = new ConnectCallback() {
                            @Override
                            public void onTimeout() {
                                presenter.stopConnect();
                            }
                        };
                        loadingDialog.setTimeout(true, 7);
                        loadingDialog.show();
                        // The position is read when the button is tapped, so the map sent is
                        // whatever resultData holds at that index at that moment.
                        presenter.connect(resultData.get(position));
                    }
                });
                return itemView;
            }
        };
        resultList.setAdapter(resultAdapter);

        historyList = (ListView) rootView.findViewById(R.id.lst_robots_history);
        historyData = new ArrayList<>();
        historyAdapter = new SimpleAdapter(getActivity(), historyData, R.layout.layout_robot_item_record_history_with_using, new String[]{"map_val_rebot_info_str", "map_val_robot_mac"}, new int[]{R.id.txt_name, R.id.txt_mac});
        historyList.setAdapter(historyAdapter);

        // History is read once, when the view is created; a null list leaves the history empty.
        List<RobotInfo> robotinfos = presenter.getHistoryRobots();
        if (null != robotinfos) {
            historyData.clear();
            for (int index = 0; index < robotinfos.size(); index++) {
                Map map = new HashMap<>();
                map.put("map_val_head_resource", R.drawable.alpha_logo);
                map.put("map_val_rebot_info_str", robotinfos.get(index).getName());
                map.put("map_val_robot_mac", robotinfos.get(index).getMac());
                map.put("map_val_robot_connect_state", false);
                historyData.add(map);
            }
            historyAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onPause() {

        // The presenter calls are wrapped so that an exception from them still lets the super call
        // run, which Android requires.
        try {
            presenter.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        try {
            presenter.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    protected void initListeners() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.toggleScanPage();
            }
        });

        scanLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old results are cleared before each new scan, so the list only shows devices
                // from the current run.
                if (resultData.size() >= 1) {
                    resultData.clear();
                    resultAdapter.notifyDataSetChanged();
                }
                scanLogo.setVisibility(View.INVISIBLE);
                scanGif.setVisibility(View.VISIBLE);
                GifDrawable drawable = (GifDrawable) scanGif.getDrawable();
                drawable.start();
                presenter.startScan();
                scanning = true;
                scanStateText.setText(getActivity().getResources().getString(R.string.ui_scan_doing));
            }
        });


        // History rows connect when the whole row is tapped, while result rows connect only
        // through their button.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(getActivity(), MainNoRobotPageScanFragment.this);
                }
                loadingDialog.connectCallback = new ConnectCallback() {
                    @Override
                    public void onTimeout() {
                        presenter.stopConnect();
                    }
                };
                loadingDialog.setTimeout(true, 7);
                loadingDialog.show();
                Logger.log("\ufffd\u043b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02f2\ufffd\ufffd\ufffd",
                        "\ufffd\ufffd\u02bc\ufffd\u043b\ufffd");
                // The history map holds the stored name and MAC, and it is passed to the same
                // connect path as a scanned device.
                presenter.connect(historyData.get(position));
            }
        });

    }


    @Override
    public void onScanStarted() {

    }

    @Override
    public void onBluetoothStateChanged(boolean enableBt) {

    }

    @Override
    public void onSwitchStateChanged(boolean enable) {

    }

    @Override
    public void onRobotDisconnected() {

    }


    @Override
    public void onFinish() {

    }


    @Override
    public void onBluetoothDisabled() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onDevicesFound(List<BluetoothDevice> devices) {
        // Each callback replaces the whole result list with the given devices. The names are the
        // ones the scan reported, as getName() can be null for devices that report no name.
        resultData.clear();
        // These maps use the same keys as the history rows, so presenter.connect gets the same
        // shape of map from either list.
        for (int index = 0; index < devices.size(); index++) {
            Map map = new HashMap<>();
            map.put("map_val_head_resource", R.drawable.alpha_logo);
            map.put("map_val_rebot_info_str", presenter.getDeviceName(devices.get(index)));
            map.put("map_val_robot_mac", devices.get(index).getAddress());
            map.put("map_val_robot_connect_state", false);
            resultData.add(map);
        }
        resultAdapter.notifyDataSetChanged();
        // The height is set again after each update, so the list grows with the results up to the
        // cap.
        adjustListHeight(resultList);
    }

    //根据数据源动态调整高度
    private void adjustListHeight(ListView listView) {
        // The height is the sum of the measured heights of the first three rows at most, plus the
        // dividers between them. For example, five rows of 60 with a divider of 2 give 3×60 + 2×2
        // = 184. With zero rows, the divider count is -1, and the negative result is clamped to 0.
        ListAdapter adapter = listView.getAdapter();
        if (null != adapter) {
            int h = 0;
            for (int idx = 0; idx < adapter.getCount() && idx < 3; idx++) {
                View listItem = adapter.getView(idx, null, listView);
                // Measuring with 0 and 0 uses an unspecified spec in both directions, so each row
                // reports its natural size.
                listItem.measure(0, 0);
                h += listItem.getMeasuredHeight();
            }

            int dividerHeight = listView.getDividerHeight();
            int dividerNum = (adapter.getCount() > 3 ? 3 : adapter.getCount()) - 1;
            int height = dividerNum * dividerHeight + h;

            if (height < 0)
                height = 0;

            // The cast requires the list's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.height = height;
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onScanStopped() {
        // This undoes the scan start: it shows the static logo, stops the GIF and offers a rescan.
        scanLogo.setVisibility(View.VISIBLE);
        scanGif.setVisibility(View.INVISIBLE);
        GifDrawable drawable = (GifDrawable) scanGif.getDrawable();
        drawable.stop();
        scanning = false;
        scanStateText.setText(getActivity().getResources().getString(R.string.ui_scan_rescan));
    }

    @Override
    public void onConnectResult(boolean isConnect) {
        // The dialog is closed for both outcomes. On success, the presenter is told first and then
        // the host activity is finished.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
        if (isConnect) {
            presenter.onConnectSuccess();
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.ui_home_connect_failed), 500).show();
        }
    }

    @Override
    public void setConnectCallback(ConnectCallback callback) {
        // This only takes effect while a connect attempt has the dialog open. The presenter's
        // callback replaces the timeout one, and a checking tip is shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.connectCallback = callback;
            loadingDialog.setTipVisible(true);
            loadingDialog.setTipText(getString(R.string.ui_robot_info_checking));
        }
    }

    @Override
    public void onNoteUpdateBin() {
        Logger.log("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "MainNoRobotPageScanFragment.noteUpdateBin");
        // Only closes the dialog; nothing else on the screen changes.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
    }


    @Override
    public void onImageReady(boolean result, Bitmap avatar) {

    }
}
