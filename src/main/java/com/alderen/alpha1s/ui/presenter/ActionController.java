/*
 * Turns screen requests into commands for the application's Robot, and turns the robot's
 * Robot.Listener callbacks into notes for one ActionPlayListener. Play state sits in static fields
 * shared by all controllers: requests set it ahead of time, the callbacks confirm it, and
 * onActionFinish either plays the next cycle item or resets the state and reports the finish.
 * Robot names carry a category marker as their first character; displayName and shownName strip it
 * for display, while robotName maps shown names and downloaded files back. Phone-side lists are
 * read and written through LocalStore, and results go out through handler.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionPlayerStatus.PlayStatus;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.business.PlayConstants.PlayState;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.ubtechinc.robot.Robot;

import org.json.JSONArray;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Drives the connected robot for a screen: its action files, play control and cycle play, volume,
 * mute and light, and sending downloaded action files to it; and reads the phone's download
 * history, created actions and play records. The robot's answers reach the screen's
 * {@link ActionPlayListener} on the main thread. A screen makes a new controller on each resume,
 * so the play state is kept for the whole app.
 */
public class ActionController extends BasePresenter implements Robot.Listener {

    public enum ActionType {
        Base_type, Dance_type, Story_type, Custom_type, My_download, My_new, All
    }

    public enum StartType {
        nomal_type, select_type_single, select_type_multiple_cycle
    }

    public enum ActionCommand {
        Do_play, Do_pause_or_continue, Do_Stop, Do_default, Do_lost_power
    }

    public enum DownloadState {
        downing, download_finish, send_finish, not_download
    }

    /** The robot names picked in the multi-select picker. */
    public static List<String> selectedActions = new ArrayList<>();

    /**
     * Static, so every controller shares it. playState becomes action_playing as soon as doCommand
     * or setCycleActions asks for a play, before the robot confirms; playerStatus changes only on
     * the robot's start, pause and continue callbacks and on reset.
     */
    private static PlayState playState = PlayState.action_finish;
    private static PlayStatus playerStatus = PlayStatus.STOPING;
    private static PlaybackState playbackState = PlaybackState.single_action;
    /**
     * currentActionName is "" whenever nothing plays; lastActionName survives reset, so the screen
     * can still name the action that ended.
     */
    private static String currentActionName = "";
    private static String lastActionName = "";
    /**
     * The action last asked to play or reported started. Its robot name is matched against the
     * names in the robot's callbacks, and reset leaves it in place.
     */
    private static ActionInfo playingInfo;
    private static ActionType playingType;
    /**
     * A non-empty cycleList means a cycle runs: onActionFinish keeps advancing only while it holds
     * names, and a single play or reset clears it.
     */
    private static final List<String> cycleList = new ArrayList<>();
    /**
     * Index in cycleList of the item that plays; it wraps back to 0 after the last one.
     */
    private static int cycleIndex;
    /**
     * Replaced whole by each successful readActions and empty before the first one, so category
     * filtering and shown-name lookup find nothing until then.
     */
    private static List<String> robotActions = new ArrayList<>();

    private final ActionPlayListener listener;

    /**
     * Registers the screen's listener with ActionRepository for download events, and sets this
     * controller as the robot's listener. With no robot connected, no robot events reach this
     * controller.
     */
    public ActionController(Context context, ActionPlayListener listener) {
        super(context);
        this.listener = listener;
        ActionRepository.getInstance(context).addListener(listener);
        Robot robot = getRobot();
        if (robot != null) {
            robot.setListener(this);
        }
    }

    /** A robot name without its category marker: '@' basic, '#' dance, '%' story. */
    public static String displayName(String name) {
        // Example: "#Spin" gives "Spin" and "Hello" stays "Hello"; "" stays "" because the isEmpty
        // test comes before charAt.
        return !name.isEmpty() && "@#%".indexOf(name.charAt(0)) >= 0 ? name.substring(1) : name;
    }

    /** Back to nothing playing; the last action's name stays. */
    public static void reset() {
        playState = PlayState.action_finish;
        playerStatus = PlayStatus.STOPING;
        playbackState = PlaybackState.single_action;
        currentActionName = "";
        // Clearing cycleList stops cycle advancing; playingInfo and playingType are kept.
        cycleList.clear();
        cycleIndex = 0;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public PlayStatus getPlayerStatus() {
        return playerStatus;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /** The shown name of the action that plays or is paused, or "" when none does. */
    public String getCurrentActionName() {
        return currentActionName;
    }

    /** The shown name of the action that started last. */
    public String getLastActionName() {
        return lastActionName;
    }

    /** The number of actions in the cycle that plays. */
    public int getCycleCount() {
        return cycleList.size();
    }

    /** The type of the action that was played last. */
    public ActionType getActionType() {
        return playingType;
    }

    /** The robot names of this type, as the robot listed them when last read. */
    public List<String> getActionsJson(ActionType type) {
        List<String> names = new ArrayList<>();
        for (String name : robotActions) {
            // An empty name takes a blank marker and so counts as custom. Example: with ["@Wave",
            // "#Spin", "Mine"], Custom_type gives ["Mine"], Dance_type gives ["#Spin"] and All
            // gives all three.
            char marker = name.isEmpty() ? ' ' : name.charAt(0);
            if (type == ActionType.All
                    || type == ActionType.Base_type && marker == '@'
                    || type == ActionType.Dance_type && marker == '#'
                    || type == ActionType.Story_type && marker == '%'
                    || type == ActionType.Custom_type && "@#%".indexOf(marker) < 0) {
                names.add(name);
            }
        }
        return names;
    }

    /** Reads the robot's action list: onReadActionsFinish, or noteTFPulled when it has no card. */
    public void readActions() {
        final Robot robot = getRobot();
        if (robot == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The read runs inside the posted Runnable, so on handler's thread. A null list is
                // taken as a missing card and leaves robotActions as it was.
                List<String> names = robot.readActionNames();
                if (names == null) {
                    listener.noteTFPulled();
                } else {
                    robotActions = names;
                    listener.onReadActionsFinish(names);
                }
            }
        });
    }

    /**
     * With no robot, every command is dropped without a callback. Only Do_play changes state here;
     * the other commands wait for the robot's callbacks to update it.
     */
    public void doCommand(ActionCommand command, Object action, ActionType type) {
        Robot robot = getRobot();
        if (robot == null) {
            return;
        }
        if (command == ActionCommand.Do_play) {
            // A single play ends any cycle, so this action's finish will not start a cycle item.
            cycleList.clear();
            playbackState = PlaybackState.single_action;
            playState = PlayState.action_playing;
            playingType = type;
            play(robot, action);
        } else if (command == ActionCommand.Do_pause_or_continue) {
            // Chosen by the shared playState; when nothing plays (action_finish), the command does
            // nothing.
            if (playState == PlayState.action_playing) {
                robot.pause();
            } else if (playState == PlayState.action_pause) {
                robot.resume();
            }
        } else {
            // Do_Stop and Do_default map to their own robot calls; any other command,
            // Do_lost_power included, falls through to powerOff.
            if (command == ActionCommand.Do_Stop) {
                robot.stop();
            } else if (command == ActionCommand.Do_default) {
                robot.defaultPosture();
            } else {
                robot.powerOff();
            }
        }
    }

    /**
     * Sets playingInfo before asking the robot, so onActionStart can match the name the robot
     * reports. A created NewActionInfo is streamed by name with its title time, and a downloaded
     * ActionInfo plays under its hts file name. Anything else is turned into text and resolved
     * against the robot's list.
     */
    private void play(Robot robot, Object action) {
        if (action instanceof NewActionInfo) {
            NewActionInfo created = (NewActionInfo) action;
            playingInfo = new ActionInfo();
            playingInfo.actionName = created.actionName;
            robot.playStream(created.actionName, created.getTitleTime());
        } else if (action instanceof ActionInfo) {
            playingInfo = (ActionInfo) action;
            robot.play(robotName(playingInfo));
        } else {
            playingInfo = new ActionInfo();
            playingInfo.actionName = robotName(String.valueOf(action));
            robot.play(playingInfo.actionName);
        }
    }

    /** The robot's name for a downloaded action: its file name without ".hts". */
    private static String robotName(ActionInfo info) {
        // Example: "Wave.hts" gives "Wave". Only a trailing ".hts" is removed, and with no file
        // name the action's own name is used.
        return info.hts_file_name == null ? info.actionName : info.hts_file_name.replaceFirst("\\.hts$", "");
    }

    /** The robot name for a name as listed or as shown (its marker dropped). */
    private static String robotName(String name) {
        // A name found in the list as is comes back unchanged. Otherwise the first listed name
        // whose shown form matches wins, e.g. "Spin" becomes "#Spin". An unknown name comes back
        // unchanged.
        if (!robotActions.contains(name)) {
            for (String robotAction : robotActions) {
                if (displayName(robotAction).equals(name)) {
                    return robotAction;
                }
            }
        }
        return name;
    }

    /** Plays these robot names one after another, in a loop, until a stop. */
    public void setCycleActions(JSONArray names) {
        Robot robot = getRobot();
        // No robot or an empty array leaves the current play as it was.
        if (robot == null || names.length() == 0) {
            return;
        }
        cycleList.clear();
        for (int i = 0; i < names.length(); i++) {
            cycleList.add(names.optString(i));
        }
        playbackState = PlaybackState.cycle_action;
        playState = PlayState.action_playing;
        // Always starts from the first name; onActionFinish moves on from there.
        cycleIndex = 0;
        playCycleItem(robot);
    }

    private void playCycleItem(Robot robot) {
        playingInfo = new ActionInfo();
        // Each item is resolved when it starts, so shown names work once readActions has filled
        // robotActions.
        playingInfo.actionName = robotName(cycleList.get(cycleIndex));
        robot.play(playingInfo.actionName);
    }

    /** Asks the robot what it does now: onPlaying, onPausePlay or onFinishPlay. */
    public void refreshPlayState() {
        final Robot robot = getRobot();
        if (robot == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing playing action wins over the paused flag, so a paused robot with no
                // action reports finished.
                if (robot.getPlayingAction() == null) {
                    listener.onFinishPlay();
                } else if (robot.isPaused()) {
                    listener.onPausePlay();
                } else {
                    listener.onPlaying();
                }
            }
        });
    }

    public void setVolume(int volume) {
        Robot robot = getRobot();
        if (robot != null) {
            robot.setVolume(volume);
        }
    }

    public void switchLight() {
        Robot robot = getRobot();
        if (robot != null) {
            robot.setLight(!robot.isLightOn());
        }
    }

    public void switchVolume() {
        Robot robot = getRobot();
        if (robot != null) {
            robot.setMute(!robot.isMuted());
        }
    }

    /** Sends a downloaded action file to the robot: onSendFileStart, its progress, then the result. */
    public void sendToRobot(ActionInfo info) {
        Robot robot = getRobot();
        byte[] data;
        try {
            data = Files.readAllBytes(LocalStore.actionFile(context, info.hts_file_name).toPath());
        } catch (IOException e) {
            data = null;
        }
        // A missing robot or an unreadable file reports an error, and a false from receiveFile
        // reports busy. onSendFileStart means only that the robot took the file; progress and the
        // result come later through onFileProgress and onFileReceived.
        if (robot == null || data == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendFileError();
                }
            });
        } else if (!robot.receiveFile(info.hts_file_name, data)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendFileBusy();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendFileStart();
                }
            });
        }
    }

    public void readDownloadHistory() {
        // The list is read on the calling thread and only the delivery is posted. The LocalStore
        // key goes to the listener as the id.
        final List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReadMyDownLoadHistory(LocalStore.DOWNLOAD_HISTORY, records);
            }
        });
    }

    public void readPlayHistory() {
        final List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.PLAY_RECORDS, ActionRecordInfo.class);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReadHistoryFinish(records);
            }
        });
    }

    public void readNewActions() {
        final List<NewActionInfo> actions = LocalStore.readList(context, LocalStore.NEW_ACTIONS, NewActionInfo.class);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReadNewActionsFinish(actions);
            }
        });
    }

    /** Loads each created action's picture: onReadImageFinish for each one that can be read. */
    public void loadImages(final List<Long> ids, final List<String> imagePaths) {
        // ids and imagePaths are parallel, so imagePaths needs at least ids.size() entries.
        // Decoding runs inside the posted Runnable; a null path, or a file BitmapFactory cannot
        // decode, gets no callback.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ids.size(); i++) {
                    Bitmap bitmap = imagePaths.get(i) == null ? null : BitmapFactory.decodeFile(imagePaths.get(i));
                    if (bitmap != null) {
                        listener.onReadImageFinish(bitmap, ids.get(i));
                    }
                }
            }
        });
    }

    /** Records that a downloaded action plays now. */
    public void recordPlayedAction(ActionInfo info) {
        // Each play adds a new record at the front, so the list stays newest first and keeps
        // repeats. The whole list is read and written back.
        List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.PLAY_RECORDS, ActionRecordInfo.class);
        ActionRecordInfo record = new ActionRecordInfo();
        record.action = info;
        record.recordTime = System.currentTimeMillis();
        records.add(0, record);
        LocalStore.writeList(context, LocalStore.PLAY_RECORDS, records);
    }

    /** Marks the newest play record as active now (it was paused or continued). */
    public void updatePlayRecord() {
        // Only the front record is touched, which is the one recordPlayedAction added last; an
        // empty list is left alone.
        List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.PLAY_RECORDS, ActionRecordInfo.class);
        if (!records.isEmpty()) {
            records.get(0).recordTime = System.currentTimeMillis();
            LocalStore.writeList(context, LocalStore.PLAY_RECORDS, records);
        }
    }

    /**
     * Renames a robot action (its marker kept), a downloaded action or a created one:
     * noteChangeFinish, onChangeFinish or onChangeNewActionsFinish.
     */
    public void renameAction(Object info, ActionType type, String newName) {
        change(info, type, newName);
    }

    /** Deletes a robot action, a downloaded action with its file, or a created action. */
    public void deleteAction(Object info, ActionType type) {
        change(info, type, null);
    }

    /** Renames info to newName, or deletes it when newName is null. */
    private void change(final Object info, ActionType type, String newName) {
        // The branch follows the runtime type of info: NewActionInfo edits the created-actions
        // list, ActionInfo edits the download history, and anything else is a robot name sent to
        // the robot. Local lists are matched by actionId, every match is changed, and the list is
        // written back even when nothing matched.
        if (info instanceof NewActionInfo) {
            List<NewActionInfo> actions = LocalStore.readList(context, LocalStore.NEW_ACTIONS, NewActionInfo.class);
            for (Iterator<NewActionInfo> it = actions.iterator(); it.hasNext(); ) {
                NewActionInfo action = it.next();
                if (action.actionId == ((NewActionInfo) info).actionId) {
                    if (newName == null) {
                        it.remove();
                    } else {
                        action.actionName = newName;
                    }
                }
            }
            LocalStore.writeList(context, LocalStore.NEW_ACTIONS, actions);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChangeNewActionsFinish();
                }
            });
        } else if (info instanceof ActionInfo) {
            List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class);
            for (Iterator<ActionRecordInfo> it = records.iterator(); it.hasNext(); ) {
                ActionRecordInfo record = it.next();
                if (record.action.actionId == ((ActionInfo) info).actionId) {
                    if (newName == null) {
                        it.remove();
                        // Deleting a downloaded action also removes its hts file from local
                        // storage.
                        LocalStore.actionFile(context, record.action.hts_file_name).delete();
                    } else {
                        record.action.actionName = newName;
                    }
                }
            }
            LocalStore.writeList(context, LocalStore.DOWNLOAD_HISTORY, records);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChangeFinish((ActionInfo) info);
                }
            });
        } else {
            Robot robot = getRobot();
            String name = String.valueOf(info);
            final boolean done;
            if (robot == null) {
                done = false;
            } else if (newName == null) {
                done = robot.delete(name);
            } else {
                // The category marker is kept: "#Spin" renamed "Twirl" becomes "#Twirl". For
                // Custom_type the new name is sent as given.
                String marker = type == ActionType.Custom_type ? "" : name.substring(0, 1);
                done = robot.rename(name, marker + newName);
            }
            // Success gives "" as the message; no robot gives the connect prompt, and a refusal
            // gives the change-failed text.
            final String message = robot == null ? context.getString(R.string.ui_action_connect_robot)
                    : done ? "" : context.getString(R.string.ui_action_change_failed);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.noteChangeFinish(done, message);
                }
            });
        }
    }

    private void post(Runnable event) {
        handler.post(event);
    }

    private List<String> playingNames() {
        // In cycle mode this is a copy of the cycle, so later changes to cycleList do not reach
        // the listener. Otherwise it is one robot name, or "" when nothing was played.
        return playbackState == PlaybackState.cycle_action ? new ArrayList<>(cycleList)
                : Collections.singletonList(playingInfo == null ? "" : robotName(playingInfo));
    }

    /** The shown name: a downloaded action's own name, or the robot name without its marker. */
    private static String shownName(String robotName) {
        // Example: with playingInfo from "Wave.hts" named "My Wave", the robot's "Wave" shows as
        // "My Wave", and "#Spin" shows as "Spin". Created actions have no file name, so they go
        // through displayName.
        return playingInfo != null && robotName.equals(robotName(playingInfo)) && playingInfo.hts_file_name != null
                ? playingInfo.actionName : displayName(robotName);
    }

    @Override
    public void onActionStart(String name) {
        // An action this controller did not ask for replaces playingInfo with a bare info under
        // the reported name.
        if (playingInfo == null || !name.equals(robotName(playingInfo))) {
            playingInfo = new ActionInfo();
            playingInfo.actionName = name;
        }
        playState = PlayState.action_playing;
        playerStatus = PlayStatus.PLAYING;
        currentActionName = lastActionName = shownName(name);
        // In a cycle, notePlayCycleNext comes before notePlayStart for each item.
        if (playbackState == PlaybackState.cycle_action) {
            listener.notePlayCycleNext(currentActionName);
        }
        listener.notePlayStart(playingNames(), playingInfo, playbackState);
    }

    @Override
    public void onActionPause(String name) {
        playState = PlayState.action_pause;
        playerStatus = PlayStatus.PAUSING;
        listener.notePlayPause(playingNames(), playbackState);
    }

    @Override
    public void onActionContinue(String name) {
        playState = PlayState.action_playing;
        playerStatus = PlayStatus.PLAYING;
        listener.notePlayContinue(playingNames(), playbackState);
    }

    /** A cycle goes on when an action plays to its end; a stop ends it. */
    @Override
    public void onActionFinish(String name, boolean completed) {
        Robot robot = getRobot();
        // Example: in a cycle of three, item 2 finishing completed goes to (2 + 1) % 3 = 0 and
        // plays the first item again, with no finish note. A stop, no cycle or no robot falls
        // through to the finish.
        if (completed && !cycleList.isEmpty() && robot != null) {
            cycleIndex = (cycleIndex + 1) % cycleList.size();
            playCycleItem(robot);
            return;
        }
        // Saved before reset, which would turn the state to single_action and empty the cycle that
        // the note must report.
        PlaybackState state = playbackState;
        List<String> names = playingNames();
        lastActionName = shownName(name);
        reset();
        listener.notePlayFinish(names, state, lastActionName);
    }

    @Override
    public void onPlayRefused() {
        // A refused play is reported as the charging error.
        listener.notePlayChargingError();
    }

    @Override
    public void onVolume(int volume) {
        listener.onNoteVol(volume);
    }

    @Override
    public void onMute(boolean muted) {
        // The listener takes sound on, the inverse of muted.
        listener.onNoteVolState(!muted);
    }

    @Override
    public void onLight(boolean on) {
        if (on) {
            listener.noteLightOn();
        } else {
            listener.noteLightOff();
        }
    }

    @Override
    public void onFileProgress(int percent) {
        // Example: 42 reaches the listener as "42%".
        listener.onSendFileUpdateProgress(percent + "%");
    }

    @Override
    public void onFileReceived(int result) {
        // Every code other than FILE_OK and FILE_CANCELLED is reported as an error;
        // onSendFileFinish receives the code.
        if (result == Robot.FILE_OK) {
            listener.onSendFileFinish(result);
        } else if (result == Robot.FILE_CANCELLED) {
            listener.onSendFileCancel();
        } else {
            listener.onSendFileError();
        }
    }
}
