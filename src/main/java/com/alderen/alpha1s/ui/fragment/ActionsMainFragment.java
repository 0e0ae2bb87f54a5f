/*
 * Shows how many local actions fall into four categories and opens the playback screen for the
 * tapped category. The counts come from a JSON array string passed in the "action_info_all"
 * argument and are sorted by each entry's first character, while the list sent on click comes from
 * the ActionController. Without a controller and start type only the layout is inflated, and no
 * views or listeners are bound.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.PlayLocalActionActivity;
import com.alderen.alpha1s.ui.presenter.ActionController;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionsMainFragment extends BaseFragment {

	private View rootView;
	private TextView baseNumText;
	private TextView danceNumText;
	private TextView storyNumText;
	private TextView customNumText;
	private RelativeLayout baseLayout;
	private RelativeLayout danceLayout;
	private RelativeLayout storyLayout;
	private RelativeLayout customLayout;
	/**
	 * Set only by the two-argument constructor; the no-argument one leaves this and startType
	 * null.
	 */
	private ActionController actionSource = null;
	private ActionController.StartType startType = null;
	private String actionInfoAll;

	public ActionsMainFragment() {
	}

	@SuppressLint("ValidFragment")
	public ActionsMainFragment(final ActionController controller,
			final ActionController.StartType type) {
		actionSource = controller;
		startType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_actions_main, null);
		// This early return skips initViews and initListeners, so the counts stay at their layout
		// defaults and the tiles ignore taps.
		if (actionSource == null && startType == null) {
			return rootView;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			actionInfoAll = bundle.getString("action_info_all");
		}

		initViews();
		initListeners();

		return rootView;
	}

	@Override
	protected void initViews() {
		baseNumText = (TextView) rootView
				.findViewById(R.id.txt_base_action_num);
		danceNumText = (TextView) rootView
				.findViewById(R.id.txt_dance_action_num);
		storyNumText = (TextView) rootView
				.findViewById(R.id.txt_story_action_num);
		customNumText = (TextView) rootView
				.findViewById(R.id.txt_custom_action_num);
		baseLayout = (RelativeLayout) rootView
				.findViewById(R.id.lay_base_action);
		danceLayout = (RelativeLayout) rootView
				.findViewById(R.id.lay_dance_action);
		storyLayout = (RelativeLayout) rootView
				.findViewById(R.id.lay_story_action);
		customLayout = (RelativeLayout) rootView
				.findViewById(R.id.lay_custom_action);
		try {
			JSONArray jsonArray = new JSONArray(actionInfoAll);
			int baseCount = 0, danceCount = 0, storyCount = 0, customCount = 0;
			String item;
			// 按动作名前缀统计各类动作数量
			for (int i = 0; i < jsonArray.length(); i++) {
				// Prefix rules: "#" is dance, "@" base, "%" story, anything else custom; for
				// example ["#a","@b","x"] gives dance 1, base 1, story 0 and custom 1.
				item = jsonArray.get(i).toString();
				if (item.startsWith("#")) {
					danceCount++;
				} else if (item.startsWith("@")) {
					baseCount++;
				} else if (item.startsWith("%")) {
					storyCount++;
				} else {
					customCount++;
				}
			}
			baseNumText.setText(baseCount + "");
			danceNumText.setText(danceCount + "");
			storyNumText.setText(storyCount + "");
			customNumText.setText(customCount + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initListeners() {
		baseLayout.setOnClickListener(itemClickListener);
		danceLayout.setOnClickListener(itemClickListener);
		storyLayout.setOnClickListener(itemClickListener);
		customLayout.setOnClickListener(itemClickListener);
	}

	/**
	 * Maps the tapped layout to its ActionType, serialises the controller's actions for that type
	 * into the "action_info" string extra, and passes the type and start type as well.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent().setClass(getActivity(),
					PlayLocalActionActivity.class);
			ActionController.ActionType type = null;
			JSONArray array = null;
			String data = "";
			if (v.getId() == baseLayout.getId()) {
				type = ActionController.ActionType.Base_type;
				array = new JSONArray(actionSource.getActionsJson(type));
				data = array.toString();
			}
			if (v.getId() == danceLayout.getId()) {
				type = ActionController.ActionType.Dance_type;
				array = new JSONArray(actionSource.getActionsJson(type));
				data = array.toString();
			}
			if (v.getId() == storyLayout.getId()) {
				type = ActionController.ActionType.Story_type;
				array = new JSONArray(actionSource.getActionsJson(type));
				data = array.toString();
			}
			if (v.getId() == customLayout.getId()) {
				type = ActionController.ActionType.Custom_type;
				array = new JSONArray(actionSource.getActionsJson(type));
				data = array.toString();
			}
			intent.putExtra("action_info", data);
			intent.putExtra("action_type", type);
			intent.putExtra("Start_Tpye", startType);
			// Only nomal_type starts the screen plainly; any other start type uses
			// startActivityForResult with request code 1001, so the result goes to the host
			// activity.
			if (startType == ActionController.StartType.nomal_type) {
				getActivity().startActivity(intent);
			} else {
				getActivity().startActivityForResult(intent, 1001);
			}
		}
	};
}
