/*
 * Shows a titled screen with a button that asks the hosting AlarmActivity to show its single-alarm
 * fragment, and back controls that finish the activity. The activity reference is set in
 * onActivityCreated, after the views and listeners exist, and is read only when the new-alarm
 * button is clicked.
 */
package com.alderen.alpha1s.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.AlarmActivity;

public class AlarmNoOneFragment extends BaseFragment{
	
	private LinearLayout backLayout;
	private Button backButton;
	private Button newAlarmButton;
	private TextView titleView;
	
	private View rootView;
	private AlarmActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_no_alarm, null);
		initViews();
		initListeners();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an AlarmActivity, or this cast throws ClassCastException.
		activity = (AlarmActivity) getActivity();
	}

	
	@Override
	protected void initViews() {
		backButton = (Button) rootView.findViewById(R.id.btn_back);
		newAlarmButton = (Button) rootView.findViewById(R.id.btn_new_alarm);
		backLayout = (LinearLayout) rootView.findViewById(R.id.lay_back);
		titleView = (TextView) rootView.findViewById(R.id.txt_base_title_name);
		titleView.setText(getResources().getString(R.string.ui_robot_alarm_name));
	}

	

	@Override
	protected void initListeners() {
		// The back row and the back button share this listener; each finishes the whole activity
		// instead of popping the fragment.
		View.OnClickListener finishListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
		newAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showOneFragment();
			}
		});
		backLayout.setOnClickListener(finishListener);
		backButton.setOnClickListener(finishListener);
	}
}
