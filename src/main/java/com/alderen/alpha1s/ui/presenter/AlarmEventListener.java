/*
 * Screen-side callbacks for the alarm flow: AlarmEditListener reports reads through them and asks
 * for the editor, the loading indicator and a reload.
 */
package com.alderen.alpha1s.ui.presenter;

import com.ubtechinc.alarm.AlarmInfo;

/**
 * The alarm screen, as {@link AlarmEditListener} drives it.
 */
public interface AlarmEventListener {

    void showNoAlarm();

    void showAlarm(AlarmInfo alarmInfo);

    void showEditFragment();

    void showLoading();

    void setLoadingState(boolean isLoading);

    /** Reads the alarm again and shows it. */
    void reload();

    void onAlarmNameRead(String name);

    void onRefresh();
}
