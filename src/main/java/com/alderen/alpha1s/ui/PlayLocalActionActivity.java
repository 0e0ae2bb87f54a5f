/*
 * Lists the local actions of one type, read from a JSON array in the launching intent, and drives
 * their playback through an ActionController, with a control pad for pause, stop, default pose,
 * power cut, light and volume. The intent's start type picks one of three modes: normal play with
 * a play button on each item, single selection returned through the confirm button, or multiple
 * selection for cycle play kept in ActionController's static selectedActions list. Grid rows are
 * HashMaps built by loadListData and drawn by bindItemView. Playback callbacks from the controller
 * update the pause icon, the name texts and each row's "map_val_action_is_playing" flag, then
 * refresh the adapter. onResume rebuilds the controller before initViews and initListeners, which
 * both read its state.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionPlayerStatus;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.DataResult;
import com.alderen.alpha1s.net.http.download.DownloadEvents.DownloadResult;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.alderen.alpha1s.ui.presenter.ActionPlayListener;
import com.alderen.alpha1s.ui.custom.CommonCtrl;
import com.alderen.alpha1s.ui.dialog.ActionListListener;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.ChangeDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmListener;
import com.alderen.alpha1s.ui.dialog.CycleListener;
import com.alderen.alpha1s.ui.dialog.SyncDialog;
import com.alderen.alpha1s.utils.DebugLog.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

import static com.alderen.alpha1s.business.PlayConstants.PlayState.action_finish;
import static com.alderen.alpha1s.business.PlayConstants.PlayState.action_pause;
import static com.alderen.alpha1s.business.PlayConstants.PlayState.action_playing;

/**
 * Acts as the controller's playback and data listener and as the dialog listener; callbacks this
 * screen has no use for keep empty bodies.
 */
public class PlayLocalActionActivity extends BaseActivity implements
        ActionListListener.ActionSelectListener, CycleListener.CycleSelectListener, ActionLoadCallback, ActionPlayListener {

    private GridView actionGrid;
    private EditText searchEdit;
    private RelativeLayout searchLayout;

    private Button pauseButton;
    private Button powerButton;
    private Button defaultButton;
    private Button stopButton;
    private Button lightButton;
    private Button volLogoButton;
    private SeekBar volumeSeekBar;
    /**
     * True while the user drags the volume bar, so onNoteVol stops pushing the robot's volume into
     * the bar and the thumb does not jump under the finger.
     */
    private boolean seeking = false;

    /**
     * The "M" views repeat the stop and default buttons and the name text in a second panel; both
     * sets get the same listeners and the same name.
     */
    private Button stopButtonM;
    private Button defaultButtonM;
    private TextView actionNameText;
    private TextView actionNameTextM;

    // Cycle play controls
    private Button cycleButton;
    private TextView cycleNumText;
    private Button startCycleButton;
    /**
     * Sends a stop 20 minutes after a cycle list is set in onActivityResult, and is cancelled when
     * a cycle finishes.
     */
    private Timer cycleTimer;
    /**
     * Hides the control pad 5 seconds after a finish; a new play cancels it so the pad stays
     * visible.
     */
    private Timer playTimer;

    /**
     * Chosen by the "Start_Tpye" extra, this value decides the grid item layout, what a grid click
     * does, and which listeners are installed.
     */
    private StartType startType;
    private ActionType actionType;
    /**
     * Filled in initViews only for nomal_type and select_type_multiple_cycle and copied into every
     * row; in single-select mode they stay null and 0.
     */
    private String actionTypeName;
    private int typeIconRes;

    private SimpleAdapter adapter;
    /**
     * Backing list of the adapter; each row maps the adapter's string keys to values, plus
     * "map_val_action" (raw JSON name) and "map_val_action_is_playing".
     */
    private List<Map<String, Object>> actionList;
    /**
     * Null when the extra is missing or does not parse, and in that case the grid stays empty
     * until onReadActionsFinish loads names from the controller.
     */
    private JSONArray actionsJson;

    /**
     * When non-null after a successful file sync, this row is played by onSendFileFinish.
     */
    private Map<String, Object> pendingMap = null;
    /**
     * Holds the volume from before muting as a negative number. Example: muting at progress 40
     * stores -40; unmuting turns it into 40 and restores it, and a second unmute does nothing
     * because the value is no longer negative.
     */
    private int savedVolume = 0;
    /**
     * Raw JSON name of the single chosen item, prefix included, returned by the confirm button.
     */
    private String selectedAction = null;

    /**
     * Static, so all instances share it; the pause, power and stop clicks pass only when it is
     * null or at least 1500 ms old.
     */
    private static Date lastClickTime = null;

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both panels start hidden, and initViews later decides whether the control pad is shown.
        setContentView(R.layout.activity_play_local_action);

        // Both panels start hidden, and initViews decides whether to show the control pad.
        findViewById(R.id.lay_main_fac).setVisibility(View.GONE);
        findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);

        // Assumes the intent carries extras. A missing or unparsable "action_info" goes to the
        // catch, which leaves actionsJson null.
        startType = (StartType) getIntent().getExtras().get("Start_Tpye");
        actionType = (ActionType) getIntent().getExtras().get("action_type");
        String actionsData = null;
        try {
            actionsData = (String) getIntent().getExtras().get("action_info");
            actionsJson = new JSONArray(actionsData);
        } catch (Exception e) {
            actionsJson = null;
        }
    }

    @Override
    protected void onResume() {
        // The controller is rebuilt on every resume and must exist before initViews, which reads
        // its play state right away.
        controller = new ActionController(this, this);
        // The controller is built before super.onResume and initViews because both read its play
        // state at once.
        super.onResume();
        initViews();
        initListeners();
    }

    /**
     * Before a finish this returns the current action's name; after it, the last played name, so
     * the row of the action that just ended still matches in markPlayingItems and the finish
     * handlers.
     */
    private String currentActionName() {
        if (((ActionController) controller).getPlayState() != action_finish) {
            return ((ActionController) controller).getCurrentActionName();
        }
        return ((ActionController) controller).getLastActionName();
    }

    @Override
    protected void initViews() {
        actionGrid = (GridView) findViewById(R.id.gridview_actions);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchLayout = (RelativeLayout) findViewById(R.id.lay_sreach);

        stopButtonM = (Button) findViewById(R.id.btn_stop_m);
        pauseButton = (Button) findViewById(R.id.btn_pause_or_continue_m);
        defaultButtonM = (Button) findViewById(R.id.btn_do_default_m);
        powerButton = (Button) findViewById(R.id.btn_lost_power_m);

        defaultButton = (Button) findViewById(R.id.btn_do_default);
        stopButton = (Button) findViewById(R.id.btn_stop);
        lightButton = (Button) findViewById(R.id.btn_lig_logo);
        volLogoButton = (Button) findViewById(R.id.btn_vol_logo);
        volumeSeekBar = (SeekBar) findViewById(R.id.skb_vol_control);
        actionNameText = (TextView) findViewById(R.id.txt_action_name);
        actionNameTextM = (TextView) findViewById(R.id.txt_action_name_m);

        // The pad stays hidden only when the controller reports finished and the player reports
        // STOPING; any other mix shows it with the action name.
        if (((ActionController) controller).getPlayState() == action_finish && ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.STOPING) {
            findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
        } else {
            String name = currentActionName();
            // Drops one leading '#', '@' or '%' from the name, for example "#Wave" becomes "Wave".
            // The empty check keeps the first-character lookup from failing.
            if (!name.equals("") && "#@%".contains(name.toCharArray()[0] + "")) {
                name = name.substring(1);
            }
            actionNameText.setText(name);
            actionNameTextM.setText(name);
            findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
            // Either the controller's state or the player's status is enough to pick the pause
            // icon (while playing) or the play icon (while paused).
            if (((ActionController) controller).getPlayState() == action_playing || ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.PLAYING) {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
            } else if (((ActionController) controller).getPlayState() == action_pause || ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.PAUSING) {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
            }
        }

        cycleButton = (Button) findViewById(R.id.btn_cycle);
        cycleNumText = (TextView) findViewById(R.id.txt_cycle_num);
        // The cycle icon and count show only while cycle play is set and playback has not
        // finished.
        if (((ActionController) controller).getPlaybackState() == PlaybackState.cycle_action && ((ActionController) controller).getPlayState() != action_finish) {
            cycleButton.setBackgroundResource(R.drawable.action_control_cycle_sel_icon);
            cycleNumText.setVisibility(View.VISIBLE);
            cycleNumText.setText(((ActionController) controller).getCycleCount() + "");
        } else {
            cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
            cycleNumText.setVisibility(View.GONE);
        }

        startCycleButton = (Button) findViewById(R.id.btn_start_cycle);
        // In normal mode the type name becomes the title; in cycle-select mode the start-cycle
        // button is shown instead.
        if (startType == StartType.nomal_type || startType == StartType.select_type_multiple_cycle) {
            if (actionType == ActionType.Story_type) {
                actionTypeName = getStringByName("ui_action_type_story");
                typeIconRes = R.drawable.sec_story_icon_s;
            } else if (actionType == ActionType.Base_type) {
                actionTypeName = getStringByName("ui_action_type_basic");
                typeIconRes = R.drawable.gamepad_actions_basic_s_icon;
            } else if (actionType == ActionType.Dance_type) {
                actionTypeName = getStringByName("ui_action_type_dance");
                typeIconRes = R.drawable.sec_dance_icon_s;
            } else if (actionType == ActionType.Custom_type) {
                actionTypeName = getStringByName("ui_action_type_custom");
                typeIconRes = R.drawable.actionlib_item_custom_icon;
            }
            if (startType == StartType.nomal_type) {
                setTitleText(actionTypeName);
            } else {
                startCycleButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every resume, so the list and adapter are rebuilt each time the screen returns.
        setupGridAdapter(actionGrid);
    }

    /**
     * Creates a new row list and a SimpleAdapter that binds the four keys to the four view ids.
     * The getView override adds the mode-specific state that SimpleAdapter cannot bind on its own.
     */
    private void setupGridAdapter(AbsListView gridView) {
        actionList = new ArrayList<>();
        // Normal mode uses the item layout with the play button and playing GIF; both selection
        // modes use the layout with a selection mark.
        int itemLayout = (startType == StartType.nomal_type) ? R.layout.layout_action_local_item : R.layout.layout_action_local_item_sel;
        adapter = new SimpleAdapter(this, actionList, itemLayout,
                new String[] {"map_val_action_logo_res", "map_val_action_name", "map_val_action_type_logo_res", "map_val_action_type_name"},
                new int[] {R.id.action_logo, R.id.txt_action_name, R.id.img_type_logo, R.id.txt_type_name}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Map<String, Object> item = actionList.get(position);
                View v = super.getView(position, convertView, parent);
                bindItemView(item, v);
                return v;
            }
        };
        gridView.setAdapter(adapter);
        // Without a JSON array the adapter stays empty here.
        if (actionsJson != null) {
            loadListData("");
        }
    }

    /**
     * Normal mode shows the playing GIF and hides the play button when the row's flag is set, and
     * shows the reverse otherwise. Single mode marks the row whose raw name equals selectedAction.
     * Cycle mode marks rows whose raw name is in ActionController.selectedActions, a static list,
     * so the marks show a selection held outside this activity instance.
     */
    private void bindItemView(final Map<String, Object> item, View v) {
        if (startType == StartType.nomal_type) {
            GifImageView gif = (GifImageView) v.findViewById(R.id.gif_playing);
            // The cast unboxes the flag; loadListData sets it on every row, so it is present when
            // getView runs.
            if ((boolean) item.get("map_val_action_is_playing")) {
                gif.setVisibility(View.VISIBLE);
            } else {
                gif.setVisibility(View.INVISIBLE);
            }
            ImageView playBtn = (ImageView) v.findViewById(R.id.img_local_play);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // playAction sets the row's flag and refreshes the grid, so the GIF and hidden
                    // play button appear on the next draw.
                    playAction(item);
                    item.put("map_val_action_is_playing", true);
                }
            });
            if ((boolean) item.get("map_val_action_is_playing")) {
                playBtn.setVisibility(View.INVISIBLE);
            } else {
                playBtn.setVisibility(View.VISIBLE);
            }
        } else if (startType == StartType.select_type_single) {
            String actionName = (String) item.get("map_val_action");
            if (actionName.equals(selectedAction)) {
                ((ImageView) v.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.action_local_selected_icon);
            } else {
                ((ImageView) v.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.action_local_unselect_icon);
            }
        } else {
            String actionName = (String) item.get("map_val_action");
            // selectedActions is a static list on ActionController, so the marks reflect a selection
            // held outside this activity instance.
            if (ActionController.selectedActions.contains(actionName)) {
                ((ImageView) v.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.action_local_selected_icon);
            } else {
                ((ImageView) v.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.action_local_unselect_icon);
            }
        }
    }

    /**
     * Rebuilds all rows from actionsJson, keeping those whose display name contains the filter,
     * ignoring case. An empty filter keeps every row, because every string contains "". Example:
     * raw "#Wave" with filter "wa" gives display name "Wave", which is kept. A row whose JSON
     * element cannot be read gets the placeholder name and skips the filter.
     */
    private void loadListData(String filter) {
        if (actionList != null) {
            actionList.clear();
        }
        Logger.log("playing_gif_test", "loadListData:map_val_action_is_playing-->all false");
        for (int i = 0; i < actionsJson.length(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("map_val_action_logo_res", R.drawable.action_local_logo_grid);
            try {
                // The raw JSON value, prefix included, is what gets sent to the controller and
                // compared with the selections.
                map.put("map_val_action", actionsJson.get(i));
                String name = actionsJson.get(i).toString();
                if (actionType != ActionType.Custom_type) {
                    // Names of every type except custom carry a one-character prefix, which is cut
                    // for display and for filtering.
                    name = name.substring(1);
                }
                if (!name.toLowerCase().contains(filter.toLowerCase())) {
                    continue;
                }
                map.put("map_val_action_name", name);
            } catch (JSONException e) {
                map.put("map_val_action_name", getResources().getString(R.string.ui_action_no_action));
            }
            map.put("map_val_action_type_logo_res", typeIconRes);
            map.put("map_val_action_type_name", actionTypeName);
            map.put("map_val_action_time", getResources().getString(R.string.ui_action_no_time));
            map.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));
            map.put("map_val_action_is_playing", false);
            actionList.add(map);
        }
        // Flags are reset to false above and then recomputed here, so a reload keeps the playing
        // row marked.
        markPlayingItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the flag on each row whose display name equals currentActionName() exactly and clears
     * it on all others.
     */
    private void markPlayingItems() {
        for (int i = 0; i < actionList.size(); i++) {
            String name = (String) actionList.get(i).get("map_val_action_name");
            if (name.equals(currentActionName())) {
                actionList.get(i).put("map_val_action_is_playing", true);
            } else {
                actionList.get(i).put("map_val_action_is_playing", false);
            }
        }
    }

    /**
     * Used by the back paths in cycle-select mode. It returns the current selection with
     * "Return_select_finish" false, where the start-cycle button sends true. Result code 1001
     * matches the request code checked in onActivityResult.
     */
    private void returnCycleResult() {
        if (startType == StartType.select_type_multiple_cycle) {
            Intent returnIntent = new Intent();
            // The order of names in the returned array is the order in which they were added to
            // selectedActions.
            returnIntent.putExtra("Return_select_action_name", new JSONArray(ActionController.selectedActions).toString());
            returnIntent.putExtra("Return_select_finish", false);
            setResult(1001, returnIntent);
        }
    }

    @Override
    protected void initListeners() {
        CommonCtrl.initCtrlAmin(getWindow().getDecorView(), this);

        // The confirm action is set only in single-select mode, and it does nothing until an item
        // has been picked.
        if (startType == StartType.select_type_single) {
            setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (startType == StartType.select_type_single && selectedAction != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Return_select_action_name", selectedAction);
                        setResult(1001, returnIntent);
                        finish();
                    }
                }
            });
        }
        // Every progress change goes to the controller, including those set in code by onNoteVol
        // and onNoteVolState; muting sets progress 0 and so also sends volume 0.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((ActionController) controller).setVolume(progress);
            }
        });
        // The search hint layout is hidden while the field has focus and shown again when focus
        // leaves.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Each edit rebuilds the whole list through filterActions with the full current text.
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable + "";
                filterActions(text);
            }
        });
        // In normal mode a grid click does nothing, because playing goes through each row's play
        // button. Single mode replaces the selection; cycle mode toggles the raw name in the
        // shared static list, so picking twice removes it.
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (startType != StartType.nomal_type) {
                    Object item = actionList.get(position).get("map_val_action");
                    if (startType == StartType.select_type_single) {
                        selectedAction = (String) item;
                    } else {
                        try {
                            if (ActionController.selectedActions.contains((String) item)) {
                                ActionController.selectedActions.remove((String) item);
                            } else {
                                ActionController.selectedActions.add((String) item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Redraws the rows so bindItemView shows the new marks.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with lastClickTime at t and a click at t+1000 ms the command is
                // dropped; at t+1500 ms or later, or when lastClickTime is null, it is sent.
                if (lastClickTime == null || new Date(System.currentTimeMillis()).getTime() - lastClickTime.getTime() >= 1500L) {
                    ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_pause_or_continue, "", actionType);
                }
            }
        });
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A power cut first needs confirmation in a dialog, then passes the same 1500 ms
                // gate.
                ConfirmDialog.create(PlayLocalActionActivity.this, getResources().getString(R.string.ui_action_cutoff_warning), getResources().getString(R.string.ui_common_cancel), getResources().getString(R.string.ui_common_confirm), new ConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed && (lastClickTime == null || new Date(System.currentTimeMillis()).getTime() - lastClickTime.getTime() >= 1500L)) {
                            ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_lost_power, "", actionType);
                        }
                    }
                }).show();
            }
        });
        View.OnClickListener defaultListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_default, "", actionType);
            }
        };
        defaultButtonM.setOnClickListener(defaultListener);
        defaultButton.setOnClickListener(defaultListener);
        View.OnClickListener stopListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastClickTime == null || new Date(System.currentTimeMillis()).getTime() - lastClickTime.getTime() >= 1500L) {
                    // Stop is sent unless the controller is finished and the player is STOPING,
                    // the same pair that keeps the pad hidden in initViews.
                    if (((ActionController) controller).getPlayState() != action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING) {
                        ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                    }
                }
            }
        };
        stopButtonM.setOnClickListener(stopListener);
        stopButton.setOnClickListener(stopListener);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActionController) controller).switchLight();
            }
        });
        volLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActionController) controller).switchVolume();
            }
        });
        // Clears the shared selection, creating the list if it is null, stops any running play,
        // and opens ActionsMainActivity in cycle-select mode. The chosen list comes back in
        // onActivityResult under request code 1001.
        cycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActionController.selectedActions == null) {
                    ActionController.selectedActions = new ArrayList<>();
                }
                ActionController.selectedActions.clear();
                if (((ActionController) controller).getPlayState() != action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING) {
                    ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                }
                Intent cycleIntent = new Intent().setClass(PlayLocalActionActivity.this, ActionsMainActivity.class);
                cycleIntent.putExtra("Start_Tpye", StartType.select_type_multiple_cycle);
                startActivityForResult(cycleIntent, 1001);
            }
        });
        startCycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a cycle needs at least one chosen action; otherwise a toast is shown
                // and the screen stays open.
                if (ActionController.selectedActions.size() < 1) {
                    Toast.makeText(PlayLocalActionActivity.this, getResources().getString(R.string.ui_action_cycle_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent returnIntent = new Intent();
                try {
                    returnIntent.putExtra("Return_select_action_name", new JSONArray(ActionController.selectedActions).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                returnIntent.putExtra("Return_select_finish", true);
                setResult(1001, returnIntent);
                finish();
            }
        });
        // In cycle-select mode the title back button also returns the partial selection.
        if (startType == StartType.select_type_multiple_cycle) {
            setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnCycleResult();
                    finish();
                }
            });
        }
    }

    @Override
    public void noteDeleteActionStart(int requestCode) {

    }

    @Override
    public void noteDeleteActionFinish(boolean success, String message) {

    }

    @Override
    public void noteTFPulled() {

    }

    @Override
    public void syncServerDataEnd(List<Map<String, Object>> remoteList) {

    }

    /**
     * For My_download actions the played info is recorded at once. The UI changes go through
     * handler. If info is null, the name update fails inside the try, and the timer cancel still
     * runs.
     */
    @Override
    public void notePlayStart(List<String> names, ActionInfo info, PlaybackState state) {
        if (((ActionController) controller).getActionType() == ActionType.My_download && info != null) {
            ((ActionController) controller).recordPlayedAction(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                    String name = info.actionName;
                    if (!name.equals("") && "#@%".contains(name.toCharArray()[0] + "")) {
                        name = name.substring(1);
                    }
                    actionNameText.setText(name);
                    actionNameTextM.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Cancels any pending 5-second hide from an earlier finish, so the pad stays
                    // visible for the new play.
                    if (playTimer != null) {
                        playTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void filterActions(String filter) {
        loadListData(filter);
    }

    /**
     * Maps the controller's names to display names and sets the given flag on matching rows,
     * ignoring case. For every type except custom the first character is cut and spaces trimmed,
     * for example "#Wave " matches row "Wave".
     */
    private void updatePlayingState(List<String> actions, boolean playing) {
        String actionName = "";
        for (Map<String, Object> info : actionList) {
            for (String name : actions) {
                actionName = (actionType != ActionType.Custom_type) ? name.substring(1, name.length()).trim() : name;
                if (actionName.equalsIgnoreCase((String) info.get("map_val_action_name"))) {
                    info.put("map_val_action_is_playing", playing);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the calling thread without handler: it updates the My_download play record, switches
     * to the play icon and clears the flags of the paused names.
     */
    @Override
    public void notePlayPause(List<String> names, PlaybackState state) {
        if (((ActionController) controller).getActionType() == ActionType.My_download) {
            ((ActionController) controller).updatePlayRecord();
        }
        try {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
            updatePlayingState(names, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of notePlayPause: it updates the record, shows the pause icon and sets the flags of
     * the resumed names again.
     */
    @Override
    public void notePlayContinue(List<String> names, PlaybackState state) {
        if (((ActionController) controller).getActionType() == ActionType.My_download) {
            ((ActionController) controller).updatePlayRecord();
        }
        try {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
            updatePlayingState(names, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the controller's static state first. In cycle mode it then cancels the 20-minute
     * timer and resets the cycle icon and count. It clears every playing flag except the row
     * matching currentActionName(), then schedules the pad to hide after 5 seconds.
     */
    @Override
    public void notePlayFinish(List<String> names, final PlaybackState playbackState, final String actionName) {
        ActionController.reset();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState == PlaybackState.cycle_action) {
                    try {
                        // cycleTimer is null if no cycle list was set in this instance; the catch
                        // absorbs that.
                        cycleTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log("\u5faa\u73af\u64ad\u653e\u529f\u80fd", actionName + "\u505c\u6b62\u64ad\u653e\uff0c\u505c\u6b62\u7c7b\u578b\uff1a" + playbackState.name());
                    Toast.makeText(PlayLocalActionActivity.this, getResources().getString(R.string.ui_action_cycle_stop), Toast.LENGTH_SHORT).show();
                    Logger.log("\u5faa\u73af\u64ad\u653e\u529f\u80fd", "\u91cd\u7f6eUI");
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                    cycleNumText.setVisibility(View.GONE);
                }
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("playing_gif_test", "notePlayFinish:map_val_action_is_playing-->all false");
                for (int i = 0; i < actionList.size(); i++) {
                    // After a finish currentActionName() gives the last played name, so that row
                    // keeps its GIF while all other rows are cleared.
                    if ((boolean) actionList.get(i).get("map_val_action_is_playing") && !((String) actionList.get(i).get("map_val_action_name")).equals(currentActionName())) {
                        actionList.get(i).put("map_val_action_is_playing", false);
                    }
                }
                adapter.notifyDataSetChanged();
                playTimer = new Timer();
                playTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The state is checked again when the timer fires, so a play
                                // started during the 5 seconds keeps the pad shown.
                                if (((ActionController) controller).getPlayState() == action_finish) {
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                }
                                playTimer = null;
                            }
                        });
                    }
                }, 5000L);
            }
        });
    }

    /**
     * Playing while charging is refused: the user sees a toast, a stop is sent and the
     * controller's static state is reset.
     */
    @Override
    public void notePlayChargingError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PlayLocalActionActivity.this, getResources().getString(R.string.ui_settings_play_during_charging_tips), Toast.LENGTH_SHORT).show();
                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                ActionController.reset();
            }
        });
    }

    @Override
    public void onNoteNoUser() {

    }

    /**
     * Only the icon changes here; the row flags are left as they are.
     */
    @Override
    public void onPausePlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same UI reset as notePlayFinish but without the cycle handling or the controller reset: it
     * clears the other flags and schedules the 5-second pad hide.
     */
    @Override
    public void onFinishPlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("playing_gif_test", "onFinishPlay:map_val_action_is_playing-->all false");
                for (int i = 0; i < actionList.size(); i++) {
                    if ((boolean) actionList.get(i).get("map_val_action_is_playing") && !((String) actionList.get(i).get("map_val_action_name")).equals(currentActionName())) {
                        actionList.get(i).put("map_val_action_is_playing", false);
                    }
                }
                adapter.notifyDataSetChanged();
                playTimer = new Timer();
                playTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (((ActionController) controller).getPlayState() == action_finish) {
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                }
                                playTimer = null;
                            }
                        });
                    }
                }, 5000L);
            }
        });
    }

    @Override
    public void onPlaying() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                    // The last action name is shown as given, without the prefix strip used in
                    // initViews and notePlayStart.
                    actionNameText.setText(((ActionController) controller).getLastActionName());
                    actionNameTextM.setText(((ActionController) controller).getLastActionName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back returns the cycle result when in cycle-select mode and closes the screen. Other keys
     * return false without passing through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            returnCycleResult();
            finish();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onGetFileLenth(ActionInfo action, double length) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo action, DownloadResult result) {

    }

    @Override
    public void onReportProgress(ActionInfo action, double progress) {

    }

    @Override
    public void onDownLoadFileFinish(ActionInfo action, DownloadResult result) {

    }

    @Override
    public void onChangeFinish(ActionInfo action) {

    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> records) {

    }

    @Override
    public void onReadMyDownLoadHistory(String type, List<ActionRecordInfo> records) {

    }

    /**
     * Ignores the passed list and reloads names from the controller's JSON for this action type.
     * It closes any open dialog and rebuilds rows with an empty filter, so search text already
     * typed is not applied again.
     */
    @Override
    public void onReadActionsFinish(List<String> actions) {
        actionsJson = new JSONArray(((ActionController) controller).getActionsJson(actionType));
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadListData("");
    }

    @Override
    public void onReadNewActionsFinish(List<NewActionInfo> records) {

    }

    @Override
    public void onReadFileStrFinish(String content, String filePath, boolean success, long fileSize) {
    }

    @Override
    public void onReadImageFinish(Bitmap bitmap, long id) {

    }

    @Override
    public void onChangeNewActionsFinish() {

    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long id) {

    }

    @Override
    public void onWriteFileStrFinish(String content, boolean success, long fileSize) {
    }

    @Override
    public void onWriteDataFinish(long id, DataResult result) {
    }

    /**
     * Replaces any open dialog with a SyncDialog. onSendFileUpdateProgress casts dialog to
     * SyncDialog, so it relies on this start having run first.
     */
    @Override
    public void onSendFileStart() {
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = SyncDialog.create(this);
        ((SyncDialog) dialog).showMessage(getString(R.string.ui_remote_select_robot_synchoronizing));
    }

    @Override
    public void onSendFileUpdateProgress(String progress) {
        ((SyncDialog) dialog).updateProgress(progress);
    }

    /**
     * On a successful sync it closes the dialog, asks the controller to read the actions again,
     * and plays the row held in pendingMap, if any.
     */
    @Override
    public void onSendFileFinish(int result) {
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_success), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ActionController) controller).readActions();
        // After a sync succeeds, the item held in pendingMap, if any, is played.
        if (pendingMap != null) {
            playAction(pendingMap);
        }
    }

    @Override
    public void onSendFileCancel() {
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_cancel), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileError() {
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_failed), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileBusy() {
        Toast.makeText(this, getString(R.string.ui_remote_synchoronize_busy), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows any non-empty message. On success it opens a ChangeDialog in place of the current
     * dialog and re-reads the actions.
     */
    @Override
    public void noteChangeFinish(boolean success, String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!message.equals("")) {
                    Toast.makeText(PlayLocalActionActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                if (success) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog = ChangeDialog.create(PlayLocalActionActivity.this);
                    dialog.show();
                    ((ActionController) controller).readActions();
                }
            }
        });
    }

    /**
     * Unmuting restores the stored volume only when a negative value is held; muting stores a
     * non-zero bar value as a negative number before setting the bar to 0.
     */
    @Override
    public void onNoteVolState(final boolean open) {
        if (open) {
            // A negative value holds the volume from before muting
            if (savedVolume < 0) {
                savedVolume *= -1;
                ((ActionController) controller).setVolume(savedVolume);
            }
            volLogoButton.setBackgroundResource(R.drawable.action_control_sound_icon_ft);
        } else {
            if (volumeSeekBar.getProgress() != 0) {
                savedVolume = volumeSeekBar.getProgress() * -1;
            }
            volumeSeekBar.setProgress(0);
            volLogoButton.setBackgroundResource(R.drawable.action_control_silence_icon_ft);
        }
    }

    /**
     * Volume reports from the robot are ignored while the user drags the bar.
     */
    @Override
    public void onNoteVol(final int volume) {
        if (!seeking) {
            volumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public void noteLightOn() {
        lightButton.setBackgroundResource(R.drawable.action_control_light_sel_icon_ft);
    }

    @Override
    public void noteLightOff() {
        lightButton.setBackgroundResource(R.drawable.action_control_light_icon_ft);
    }

    /**
     * Sends a play of the raw JSON name, flags the row, cancels any pending pad hide (a null timer
     * is caught), redraws the grid and shows the control pad.
     */
    public void playAction(Map<String, Object> map) {
        ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_play, map.get("map_val_action"), actionType);
        Logger.log("playing_gif_test", "playAction:map_val_action_is_playing-->true");
        map.put("map_val_action_is_playing", true);
        try {
            playTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
    }

    /**
     * A confirmed delete dialog deletes the action through the controller for the current type.
     */
    @Override
    public void onConfirmed(boolean confirmed, Object action) {
        if (confirmed) {
            ((ActionController) controller).deleteAction(action, actionType);
        }
    }

    /**
     * A confirmed rename dialog passes the new name to the controller for the current type.
     */
    @Override
    public void onConfirmed(boolean confirmed, String newName, Object action) {
        if (confirmed) {
            ((ActionController) controller).renameAction(action, actionType, newName);
        }
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onFrameDo(int frame) {

    }

    /**
     * These download callbacks, keyed by file id, have no effect on this screen.
     */
    @Override
    public void onGetFileLenth(long fileId, double fileSize) {

    }

    @Override
    public void onStopDownloadFile(long fileId, DownloadResult result) {

    }

    @Override
    public void onReportProgress(long fileId, double progress) {

    }

    @Override
    public void onDownLoadFileFinish(long fileId, DownloadResult result) {

    }

    @Override
    public void onReadCacheSize(final int cacheSize) {
    }

    @Override
    public void onClaerCache() {}

    /**
     * Handles only request code 1001, the cycle picker. It sets the returned names as the cycle
     * list, shows a toast, and restarts the stop timer at 1,200,000 ms (20 × 60 × 1000, twenty
     * minutes). A missing intent or extra throws inside the try and leaves the cycle state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == 1001) {
                JSONArray actions = new JSONArray(intent.getExtras().getString("Return_select_action_name"));
                ((ActionController) controller).setCycleActions(actions);
                Toast.makeText(this, getResources().getString(R.string.ui_action_cycle_too_long), Toast.LENGTH_SHORT).show();
                try {
                    cycleTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cycleTimer = new Timer();
                cycleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                    }
                }, 1200000L);
                // The selected cycle icon and the controller's cycle count are shown for the new
                // list.
                if (actions != null) {
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_sel_icon);
                    cycleNumText.setVisibility(View.VISIBLE);
                    cycleNumText.setText(((ActionController) controller).getCycleCount() + "");
                } else {
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                    cycleNumText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks only rows whose display name equals actFile exactly and clears all others. The flags
     * change on the calling thread, and only the adapter refresh goes through handler.
     */
    @Override
    public void notePlayCycleNext(String actFile) {
        for (int i = 0; i < actionList.size(); i++) {
            if (((String) actionList.get(i).get("map_val_action_name")).equals(actFile)) {
                actionList.get(i).put("map_val_action_is_playing", true);
            } else {
                actionList.get(i).put("map_val_action_is_playing", false);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The collocation callbacks have no effect on this screen.
     */
    @Override
    public void onCollocateFinish(long id, boolean success, String message){}

    @Override
    public void onCollocateRmoveFinish(boolean success){}

    @Override
    public void onReadCollocationRecordFinish(boolean success, String message, List<ActionColloInfo> collocationInfo){}
}
