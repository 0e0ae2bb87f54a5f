package com.ubtechinc.robot;

import android.os.Handler;
import android.os.Looper;

import com.ubtechinc.alarm.AlarmInfo;

import java.io.BufferedReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the robot, a device that is not rebuilt here, and for the maker's Bluetooth SDK that
 * the app reaches it through. One robot lives in this process: a scan finds it, a connection by its
 * Bluetooth address reaches it, and it keeps its action files (on its TF card), volume, mute, light
 * and battery and charging state, and its one alarm with its name. It answers every command on the main looper, later, as a robot answers over
 * Bluetooth. Its built-in action files are listed, each with how long it plays in ms, in
 * stubs/data/com/ubtechinc/robot/actions.txt; a file it receives plays as long as its
 * {@code duration=} line says.
 */
public class Robot {

    public static final int FILE_OK = 0;
    public static final int FILE_FAILED = 1;
    public static final int FILE_CANCELLED = 2;

    /** What the robot reports back. */
    public interface Listener {
        void onActionStart(String name);

        void onActionPause(String name);

        void onActionContinue(String name);

        /** @param completed true when the action played to its end, false when it was stopped */
        void onActionFinish(String name, boolean completed);

        /** A play command came while the robot charges, and the robot refused it. */
        void onPlayRefused();

        void onVolume(int volume);

        void onMute(boolean muted);

        void onLight(boolean on);

        void onFileProgress(int percent);

        /** @param result FILE_OK, FILE_FAILED or FILE_CANCELLED */
        void onFileReceived(int result);
    }

    private static final String NAME = "Alpha1S_3F0A";
    private static final String MAC = "00:11:22:33:3F:0A";
    private static final long FILE_STEP_MS = 200;
    private static final long DEFAULT_DURATION_MS = 3000;
    private static Robot device;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> actions = new LinkedHashMap<>();
    /** Hears nothing, until a listener is set. */
    private static final Listener NOBODY = (Listener) Proxy.newProxyInstance(Listener.class.getClassLoader(),
            new Class<?>[]{Listener.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return null;
                }
            });
    private Listener listener = NOBODY;
    private boolean connected;
    private String playing;
    private boolean paused;
    private long playEnd;
    private long remaining;
    private int volume = 50;
    private boolean muted;
    private boolean lightOn;
    private boolean charging;
    private int battery = 80;
    private boolean cardInserted = true;
    private Runnable transfer;
    private AlarmInfo alarm;
    private String alarmName = "";

    private final Runnable finishAction = new Runnable() {
        @Override
        public void run() {
            end(true);
        }
    };

    private Robot() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Robot.class.getResourceAsStream("actions.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split("\t");
                if (parts.length == 2) {
                    actions.put(parts[0], Long.parseLong(parts[1].trim()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("robot stand-in data missing", e);
        }
    }

    private static synchronized Robot device() {
        if (device == null) {
            device = new Robot();
        }
        return device;
    }

    /** Stand-in control: the robot as it leaves the factory, its built-in files only, not connected. */
    public static synchronized void factoryReset() {
        device = null;
    }

    /** The robots in Bluetooth range: the one stand-in robot. */
    public static List<RobotInfo> scan() {
        return Collections.singletonList(new RobotInfo(NAME, MAC));
    }

    /** The robot at this address, now connected, or null when no robot answers there. */
    public static Robot connect(String mac) {
        if (!MAC.equalsIgnoreCase(mac)) {
            return null;
        }
        Robot robot = device();
        robot.connected = true;
        return robot;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? NOBODY : listener;
    }

    /** The names of the action files on the TF card, or null when the robot has no card. */
    public synchronized List<String> readActionNames() {
        return cardInserted ? new ArrayList<>(actions.keySet()) : null;
    }

    /** Plays one of its action files, in place of any that plays now. */
    public void play(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                Long duration = actions.get(name);
                if (duration != null) {
                    start(name, duration);
                }
            }
        });
    }

    /** Plays an action that the phone streams to it frame by frame, lasting durationMs. */
    public void playStream(final String name, final long durationMs) {
        post(new Runnable() {
            @Override
            public void run() {
                start(name, durationMs);
            }
        });
    }

    private void start(String name, long duration) {
        if (charging) {
            listener.onPlayRefused();
            return;
        }
        handler.removeCallbacks(finishAction);
        playing = name;
        paused = false;
        playEnd = System.currentTimeMillis() + duration;
        handler.postDelayed(finishAction, duration);
        listener.onActionStart(name);
    }

    public void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                if (playing != null && !paused) {
                    handler.removeCallbacks(finishAction);
                    remaining = Math.max(0, playEnd - System.currentTimeMillis());
                    paused = true;
                    listener.onActionPause(playing);
                }
            }
        });
    }

    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                if (playing != null && paused) {
                    paused = false;
                    playEnd = System.currentTimeMillis() + remaining;
                    handler.postDelayed(finishAction, remaining);
                    listener.onActionContinue(playing);
                }
            }
        });
    }

    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                end(false);
            }
        });
    }

    /** Stops any action and stands in its default posture. */
    public void defaultPosture() {
        stop();
    }

    /** Stops any action and lets the servos go limp. */
    public void powerOff() {
        stop();
    }

    private void end(boolean completed) {
        if (playing != null) {
            String name = playing;
            playing = null;
            paused = false;
            handler.removeCallbacks(finishAction);
            listener.onActionFinish(name, completed);
        }
    }

    /** The action that plays or is paused now, or null. */
    public String getPlayingAction() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setVolume(final int value) {
        post(new Runnable() {
            @Override
            public void run() {
                int clamped = Math.max(0, Math.min(100, value));
                if (clamped != volume) {
                    volume = clamped;
                    listener.onVolume(volume);
                }
            }
        });
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMute(final boolean mute) {
        post(new Runnable() {
            @Override
            public void run() {
                muted = mute;
                listener.onMute(muted);
            }
        });
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setLight(final boolean on) {
        post(new Runnable() {
            @Override
            public void run() {
                lightOn = on;
                listener.onLight(lightOn);
            }
        });
    }

    public int getVolume() {
        return volume;
    }

    /** The battery level, 0 to 100. */
    public int getBattery() {
        return battery;
    }

    /** Stand-in control: the battery's level. */
    public void setBattery(int level) {
        battery = level;
    }

    public boolean isCharging() {
        return charging;
    }

    /** Puts the robot on or off its charger. */
    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    /** Puts a TF card in or takes it out. */
    public synchronized void setCardInserted(boolean inserted) {
        cardInserted = inserted;
    }

    /**
     * Starts receiving an action file; its progress and result come to the listener. False when it
     * still receives another file.
     */
    public synchronized boolean receiveFile(final String fileName, final byte[] data) {
        if (transfer != null) {
            return false;
        }
        transfer = new Runnable() {
            int percent;

            @Override
            public void run() {
                percent += 25;
                listener.onFileProgress(percent);
                if (percent < 100) {
                    handler.postDelayed(this, FILE_STEP_MS);
                    return;
                }
                synchronized (Robot.this) {
                    transfer = null;
                    if (cardInserted) {
                        actions.put(fileName.replaceFirst("\\.hts$", ""), durationOf(data));
                    }
                }
                listener.onFileReceived(cardInserted ? FILE_OK : FILE_FAILED);
            }
        };
        handler.postDelayed(transfer, FILE_STEP_MS);
        return true;
    }

    private static long durationOf(byte[] data) {
        Matcher m = Pattern.compile("duration=(\\d+)").matcher(new String(data, StandardCharsets.UTF_8));
        return m.find() ? Long.parseLong(m.group(1)) : DEFAULT_DURATION_MS;
    }

    /** Renames an action file; false when there is none by that name or the new name is taken. */
    public synchronized boolean rename(String name, String newName) {
        if (!actions.containsKey(name) || actions.containsKey(newName) || newName.trim().isEmpty()) {
            return false;
        }
        Map<String, Long> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : actions.entrySet()) {
            renamed.put(e.getKey().equals(name) ? newName : e.getKey(), e.getValue());
        }
        actions.clear();
        actions.putAll(renamed);
        return true;
    }

    public synchronized boolean delete(String name) {
        return actions.remove(name) != null;
    }

    /** The robot's alarm, or null when it has none. */
    public synchronized AlarmInfo getAlarm() {
        return alarm == null ? null : copy(alarm);
    }

    public synchronized void setAlarm(AlarmInfo alarm) {
        this.alarm = copy(alarm);
    }

    public synchronized String getAlarmName() {
        return alarmName;
    }

    public synchronized void setAlarmName(String name) {
        alarmName = name;
    }

    private static AlarmInfo copy(AlarmInfo from) {
        AlarmInfo to = new AlarmInfo();
        to.isOpen = from.isOpen;
        to.actionName = from.actionName;
        to.hour = from.hour;
        to.minute = from.minute;
        to.second = from.second;
        to.isRepeat = from.isRepeat;
        return to;
    }

    /** Drops the connection; a file still on its way is cancelled. */
    public synchronized void disconnect() {
        connected = false;
        if (transfer != null) {
            handler.removeCallbacks(transfer);
            transfer = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFileReceived(FILE_CANCELLED);
                }
            });
        }
    }

    private void post(Runnable command) {
        handler.post(command);
    }
}
