/*
 * Displays one alarm read-only. initViews reads the "alarm_info" JSON and "alarm_name" arguments,
 * shows the on and repeat states as drawables and the action and time as text. The edit button
 * only calls listener.edit(), which leaves switching to an editor to the listener, and back
 * finishes the hosting activity. No click handlers are attached to the toggle buttons here.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.alpha1s.AppMode;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.AlarmEditListener;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AlarmOneFragment extends BaseFragment{
	private View rootView;
	private TextView backButton;
	private TextView editButton;
	private RelativeLayout repeatLayout;
	private String alarmName = "";
	private AlarmEditListener listener;
	private ImageButton openButton;
	private ImageButton repeatButton;
	private TextView nameView;
	private TextView actionNameView;
	private TextView timeView;
	
	private JSONObject alarmInfo;
		
	
	@SuppressLint("ValidFragment")
	public AlarmOneFragment(AlarmEditListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_alarm_one, null);
		initViews();
		initListeners();
		return rootView;
	}
	
	@Override
	protected void initViews() {
		nameView = (TextView) rootView.findViewById(R.id.txt_alarm_name);
		backButton = (TextView) rootView.findViewById(R.id.btn_back);
		repeatLayout = (RelativeLayout) rootView.findViewById(R.id.lay_sel_rept);
		// The editor also hides the repeat row in factory edit mode.
		if(AppMode.getMode() == AppMode.AppModeType.for_factory_edit){

			repeatLayout.setVisibility(View.GONE);
		}
		openButton = (ImageButton) rootView.findViewById(R.id.btn_open);
		actionNameView = (TextView) rootView.findViewById(R.id.txt_action_name);
		timeView = (TextView) rootView.findViewById(R.id.txt_time);
		repeatButton = (ImageButton) rootView.findViewById(R.id.btn_repet);
		editButton = (TextView) rootView.findViewById(R.id.txt_edit);
		editButton.setText(getResources().getString(R.string.ui_common_edit));
		// Only JSONException is caught. A malformed string or a missing key stops rendering at
		// that point, and the remaining views keep their layout defaults.
		try {
			alarmInfo = new JSONObject(getArguments().getString("alarm_info"));
			alarmName = getArguments().getString("alarm_name");
			// An empty name leaves nameView with its layout text.
			if(!alarmName.equals("")){
				nameView.setText(alarmName);
			}
			
			if(alarmInfo.getBoolean("isOpen")){
				openButton.setBackgroundResource(R.drawable.sele_open);
			}else{
				openButton.setBackgroundResource(R.drawable.sele_close);
			}
			if(alarmInfo.getString("actionName").equals("")){
				actionNameView.setText(getActivity().getResources().getString(R.string.ui_perfect_not_set));
			}else{
				actionNameView.setText(alarmInfo.getString("actionName"));
			}
			
			// An hour of 0 shows the not-set text whatever the minutes and seconds are; other
			// times are joined unpadded, e.g. "9:0:5".
			if(alarmInfo.getInt("hh") == 0){
				timeView.setText(getActivity().getResources().getString(R.string.ui_perfect_not_set));
			}else{
				timeView.setText(alarmInfo.getInt("hh")+":"+alarmInfo.getInt("mm")+":"+alarmInfo.getInt("ss"));
			}
			
			// The key is spelled "isRepaet", the same spelling the editor reads.
			if(alarmInfo.getBoolean("isRepaet")){
				repeatButton.setBackgroundResource(R.drawable.sele_open);
			}else{
				repeatButton.setBackgroundResource(R.drawable.sele_close);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.edit();
			}
		});
		View.OnClickListener finishListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
		backButton.setOnClickListener(finishListener);
	}
}
