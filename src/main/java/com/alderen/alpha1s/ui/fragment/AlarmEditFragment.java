/*
 * Edits one alarm. onCreateView parses the "alarm_info" JSON argument into an AlarmInfo model,
 * initViews shows those values, and initListeners wires the toggles, a time picker and the save
 * and back buttons. The toggles, the wheels and the save checks all work on the shared alarmModel,
 * which the save button passes to the AlarmEditListener together with the entered name. In factory
 * edit mode the picker stays closed, and saving sets the alarm to thirty seconds after the click.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.alpha1s.AppMode;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.ActionsMainActivity;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.AlarmEditListener;
import com.alderen.alpha1s.ui.custom.ArrayWheelAdapter;
import com.alderen.alpha1s.ui.custom.WheelView;
import com.ubtechinc.alarm.AlarmInfo;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONObject;

public class AlarmEditFragment extends BaseFragment{
	
	private ImageButton repeatButton;
	private ImageButton openButton;
	private TextView actionNameView;
	private TextView backButton;
	private TextView editButton;
	private RelativeLayout actionLayout;
	private RelativeLayout repeatLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout turnAlarmLayout;
	private EditText nameEdit;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;
	private TextView cancelButton;
	private TextView saveButton;
	private LinearLayout timeSelectLayout;
	private TextView timeView;
	
	private View rootView;
	/**
	 * isOpen and isRepeat mirror the model's flags so each click handler knows which drawable to
	 * show next; initViews sets them from the JSON.
	 */
	private boolean isOpen;
	private boolean isRepeat;
	/**
	 * The click handlers change this object in place, and the save button passes this same
	 * instance to the listener.
	 */
	private AlarmInfo alarmModel;
	private AlarmEditListener listener;
	/**
	 * Parsed copy of the argument that initViews reads again for display; it is set to null when
	 * parsing fails.
	 */
	private JSONObject alarmInfo;
	
	@SuppressLint("ValidFragment")
	public AlarmEditFragment(AlarmEditListener listener) {
		this.listener = listener;
		alarmModel = new AlarmInfo();
	}
	
	public AlarmEditFragment(){}

	/**
	 * Updates both the label and the model, so it needs initViews to have bound actionNameView
	 * first.
	 */
	public void setActionName(String name) {
		this.actionNameView.setText(name);
		alarmModel.setActionName(name);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_alarm_edit, null);
		try {
			// A missing argument, bad JSON or a missing key all land in the catch. Fields copied
			// before the failing key stay in alarmModel, and alarmInfo becomes null.
			alarmInfo = new JSONObject(getArguments().getString("alarm_info"));
			alarmModel.isOpen = alarmInfo.getBoolean("isOpen");
			alarmModel.actionName = alarmInfo.getString("actionName");
			// JSON ints are narrowed to byte; 0 to 23 and 0 to 59 fit without loss.
			alarmModel.hour = (byte) alarmInfo.getInt("hh");
			alarmModel.minute = (byte) alarmInfo.getInt("mm");
			alarmModel.second = (byte) alarmInfo.getInt("ss");
			alarmModel.isRepeat = alarmInfo.getBoolean("isRepaet");
		} catch (Exception e) {
			alarmInfo = null;
		}
		initViews();
		initListeners();
		return rootView;
	}

	
	@Override
	protected void initViews() {
		cancelButton = (TextView) rootView.findViewById(R.id.txt_time_cancel);
		saveButton = (TextView) rootView.findViewById(R.id.txt_time_save);
		nameEdit = (EditText) rootView.findViewById(R.id.edt_alarm_name);
		editButton = (TextView) rootView.findViewById(R.id.txt_edit);
		editButton.setText(getResources().getString(R.string.ui_common_save));
		backButton = (TextView) rootView.findViewById(R.id.btn_back);
		
		//小时
		String hourArr[] = new String[24];
		for(int i=0;i<24;i++){
			// Index i holds i padded to two digits, e.g. 7 becomes "07", so a wheel position
			// equals the value it shows.
			hourArr[i] = (i<10)?("0"+i):("" + i);
		}
		hourWheel = (WheelView) rootView.findViewById(R.id.time_hh);
		hourWheel.setVisibleItems(7);
		hourWheel.setLabel(getString(R.string.ui_robot_alarm_setup_hour));
		hourWheel.setCyclic(true);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(hourArr));
		hourWheel.setCurrentItem(new Date().getHours());
		
		//分
		String minuteArr[] = new String[60];
		for(int i=0;i<60;i++){
			minuteArr[i] = (i<10)?("0"+i):("" + i);
		}
		minuteWheel = (WheelView) rootView.findViewById(R.id.time_mm);
		minuteWheel.setVisibleItems(7);
		minuteWheel.setLabel(getString(R.string.ui_robot_alarm_setup_minute));
		minuteWheel.setCyclic(true);
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(minuteArr));
		minuteWheel.setCurrentItem(new Date().getMinutes());

		//秒
		secondWheel = (WheelView) rootView.findViewById(R.id.time_ss);
		secondWheel.setVisibleItems(7);
		secondWheel.setLabel(getString(R.string.ui_robot_alarm_setup_second));
		secondWheel.setCyclic(true);
		// Seconds reuse the minute labels because both run from 00 to 59.
		secondWheel.setAdapter(new ArrayWheelAdapter<String>(minuteArr));
		secondWheel.setCurrentItem(new Date().getSeconds());

		
		timeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_sel_time);
		timeSelectLayout = (LinearLayout) rootView.findViewById(R.id.lay_time_select);
		turnAlarmLayout = (RelativeLayout) rootView.findViewById(R.id.lay_turn_alarm);
		repeatLayout = (RelativeLayout) rootView.findViewById(R.id.lay_sel_rept);
		timeView = (TextView) rootView.findViewById(R.id.txt_time);
		actionLayout = (RelativeLayout) rootView.findViewById(R.id.lay_sel_action);
		openButton = (ImageButton) rootView.findViewById(R.id.btn_open);
		actionNameView = (TextView) rootView.findViewById(R.id.txt_action_name);
		repeatButton = (ImageButton) rootView.findViewById(R.id.btn_repet);
		if(alarmModel!=null){
			try {
				// With alarmInfo null this first call throws and the catch only logs it, so the
				// views keep their layout defaults and isOpen and isRepeat stay false.
				if(alarmInfo.getBoolean("isOpen")){
					openButton.setBackgroundResource(R.drawable.sele_open);
					isOpen = true;
				}else{
					openButton.setBackgroundResource(R.drawable.sele_close);
					isOpen = false;
				}
				if(alarmInfo.getString("actionName").equals("")){
					actionNameView.setText(getActivity().getResources().getString(R.string.ui_settings_language_not_set));
				}else{
					actionNameView.setText(alarmInfo.getString("actionName"));
				}
				
				// An hour of 0 shows the not-set text whatever the minutes and seconds are; other
				// times are joined unpadded, e.g. 7, 5 and 3 give "7:5:3".
				if(alarmInfo.getInt("hh") == 0){
					timeView.setText(getActivity().getResources().getString(R.string.ui_settings_language_not_set));
				}else{
					timeView.setText(alarmInfo.getInt("hh")+":"+alarmInfo.getInt("mm")+":"+alarmInfo.getInt("ss"));
				}
				if(alarmInfo.getBoolean("isRepaet")){
					repeatButton.setBackgroundResource(R.drawable.sele_open);
					isRepeat = true;
				}else{
					repeatButton.setBackgroundResource(R.drawable.sele_close);
					isRepeat = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Because this sits outside the try, factory edit mode hides the repeat row and
			// replaces the time text even when the JSON was not read.
			if(AppMode.getMode() == AppMode.AppModeType.for_factory_edit){
					repeatLayout.setVisibility(View.GONE);
					timeView.setText("闹钟将在保存后30秒生效");
			}
		}
	}

	
	@Override
	protected void initListeners() {
		// The row and the button share this handler, so a tap on either flips the flag, swaps the
		// drawable and updates the model together.
		View.OnClickListener openClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpen){
					isOpen = false;
					openButton.setBackgroundResource(R.drawable.sele_close);
					alarmModel.isOpen = false;
				}else{
					isOpen = true;
					openButton.setBackgroundResource(R.drawable.sele_open);
					alarmModel.isOpen = true;
				}
			}
		};
		turnAlarmLayout.setOnClickListener(openClick);
		openButton.setOnClickListener(openClick);
		
		View.OnClickListener repeatClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isRepeat){
					isRepeat = false;
					repeatButton.setBackgroundResource(R.drawable.sele_close);
					alarmModel.isRepeat = false;
				}else{
					isRepeat = true;
					repeatButton.setBackgroundResource(R.drawable.sele_open);
					alarmModel.isRepeat = true;
				}
			}
		};
		repeatButton.setOnClickListener(repeatClick);
		repeatLayout.setOnClickListener(repeatClick);

		actionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The activity starts the picker, so the result for request code 1001 arrives in
				// the activity's onActivityResult, not in this fragment's.
				Intent intent = new Intent().setClass(getActivity(), ActionsMainActivity.class);
				intent.putExtra("Start_Tpye", ActionController.StartType.select_type_single);
				getActivity().startActivityForResult(intent,
						1001);
				
			}
		});
		
		timeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In factory edit mode the picker never opens, so the time comes only from the
				// thirty-second offset in the save handler.
				if(AppMode.getMode() != AppMode.AppModeType.for_factory_edit){
					timeSelectLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model keeps its previous time.
				timeSelectLayout.setVisibility(View.GONE);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Since a wheel position is its value, the label and the model get the same
				// numbers.
				timeView.setText(hourWheel.getCurrentItem()+":"+minuteWheel.getCurrentItem()+":"+secondWheel.getCurrentItem());
				alarmModel.hour = (byte) hourWheel.getCurrentItem();
				alarmModel.minute = (byte) minuteWheel.getCurrentItem();
				alarmModel.second = (byte) secondWheel.getCurrentItem();
				timeSelectLayout.setVisibility(View.GONE);
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppMode.getMode() == AppMode.AppModeType.for_factory_edit){

					// Adds thirty seconds and carries upward. At 23:59:45 the sum 75 gives second
					// 15 and a carry of 1. Minutes 59 + 1 = 60 give 0 and another carry. Hours 24
					// wrap to 0, so the result is 00:00:15.
					Date now = new Date();
					int seconds = now.getSeconds()+30;
					alarmModel.second =(byte)(seconds%60);
					seconds/=60;
					int minute = now.getMinutes()+seconds;
					alarmModel.minute = (byte)(minute%60);
					minute/=60;
					int hour = now.getHours()+minute;
					alarmModel.hour = (byte)(hour%24);
				}
				int length = 0;
				try {
					// The limit counts GBK bytes: ASCII takes one byte and Chinese characters take
					// two, so sixteen Chinese characters pass and seventeen fail. If GBK is
					// unsupported, length stays 0.
					length = nameEdit.getText().toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
				}
				if(length > 32){
					((BaseActivity)getActivity()).showToast("ui_action_name_too_long");
				}else if(nameEdit.getText().toString().contains(" ")){

					((BaseActivity)getActivity()).showToast("ui_action_name_spaces");
				}else{
					// The model is sent first and the name second, and only after both checks
					// pass.
					listener.save(alarmModel);
					listener.saveName(nameEdit.getText().toString());
				}
				
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back passes null instead of the model.
				listener.save(null);
			}
		});
	}
}
