/*
 * Shows the robot's alarm screen: a loading dialog covers the screen while the presenter reads the
 * alarm name and the alarm, and its callbacks pick which fragment fills the main_content
 * container. showAlarm and showNoAlarm store the alarm (or null) and call refreshFragment, which
 * builds the card or the empty-state fragment, swaps it in and closes the dialog. The alarm
 * travels to each fragment as a JSON string under "alarm_info", with the name from onAlarmNameRead
 * under "alarm_name". showEditFragment and showOneFragment switch between the editor and the card.
 * setLoadingState lets the presenter reopen the loading cycle or close the dialog.
 */
package com.alderen.alpha1s.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.AlarmEditListener;
import com.alderen.alpha1s.ui.presenter.AlarmEventListener;
import com.alderen.alpha1s.ui.fragment.AlarmEditFragment;
import com.alderen.alpha1s.ui.fragment.AlarmNoOneFragment;
import com.alderen.alpha1s.ui.fragment.AlarmOneFragment;
import com.alderen.alpha1s.utils.DebugLog.Logger;
import com.ubtechinc.alarm.AlarmInfo;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class AlarmActivity extends BaseActivity implements ActionLoadCallback,AlarmEventListener
{

	private FragmentManager fragmentManager;
	
	private FragmentTransaction fragmentTransaction;
	
	private AlarmNoOneFragment noOneFragment;
	
	private AlarmOneFragment oneFragment;
	
	private AlarmEditFragment editFragment;
	
	private AlarmInfo alarmInfo;
	
	private LoadingDialog loadingDialog;

	/**
	 * Starts empty, so a card built before onAlarmNameRead runs gets "" as its "alarm_name".
	 */
	private String alarmName="";


	/**
	 * Holds whichever fragment refreshFragment chose last; it is only read within that method.
	 */
	private Fragment currentFragment=null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_alarm);
	    
	    // The presenter must exist before initData, which casts it to AlarmEditListener to start
	    // the reads.
	    presenter = new AlarmEditListener(this,this);
	    
	    initData();
	    initListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code for picking an action; the chosen name comes back in the
		// "Return_select_action_name" extra. editFragment is only created in showEditFragment, so
		// it has to exist before this result arrives.
		if (requestCode == 1001)
		{
			if (data != null)
			{
				String actionName = data.getExtras().getString("Return_select_action_name");
				editFragment.setActionName(actionName);
			}
		}
	}

	
	@Override
	protected void initData()
	{
		if (fragmentManager == null)
		{
			fragmentManager = getFragmentManager();
		}
		Logger.log("闹钟名称","读取闹钟名称");
		// If the dialog cannot be built or shown, the error is only printed and both reads still
		// go ahead.
		try
		{
			loadingDialog = LoadingDialog.create(this, this);
			loadingDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		((AlarmEditListener)presenter).readAlarmName();
		((AlarmEditListener)presenter).readAlarm();

	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void initListeners()
	{
	}

	@Override
	public void showNoAlarm()
	{
		alarmInfo = null;
		refreshFragment();
	}

	@Override
	public void showAlarm(AlarmInfo alarmInfo)
	{
		this.alarmInfo = alarmInfo;
		refreshFragment();
	}

	/**
	 * A null alarm selects the empty-state fragment. Both fragments are created on first use and
	 * reused after that, but a card that is shown already is made anew, since it shows the
	 * arguments it was made with.
	 */
	private void refreshFragment()
	{
		if (alarmInfo == null)
		{
			if (noOneFragment == null)
			{
				noOneFragment = new AlarmNoOneFragment();
			}
			currentFragment = noOneFragment;
		}
		else
		{
			if (oneFragment == null || oneFragment.isAdded())
			{
				oneFragment = new AlarmOneFragment(((AlarmEditListener)presenter));
			}
			Bundle bundle = new Bundle();
			try
			{
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
				// ALWAYS keeps fields that are null in the JSON, so the fragment receives every
				// key.
				mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.ALWAYS);
				mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				// The alarm name is read at refresh time, so a name that arrives later is not in a
				// card that is already built.
				bundle.putString("alarm_info", mapper.writeValueAsString(alarmInfo));
				bundle.putString("alarm_name", alarmName);
				oneFragment.setArguments(bundle);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			currentFragment = oneFragment;
		}

		fragmentTransaction = fragmentManager.beginTransaction();
		// The first fragment shown goes in with add while the container is empty; every later one
		// replaces what is there.
		if (fragmentManager.findFragmentById(R.id.main_content) == null)
		{
			fragmentTransaction.add(R.id.main_content, currentFragment);
		}
		else
		{
			fragmentTransaction.replace(R.id.main_content, currentFragment);
		}
		fragmentTransaction.commit();
		// Any loading dialog is closed once a fragment is committed, whichever branch ran.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.cancel();
		}
	}

	@Override
	public void showEditFragment()
	{
		if (editFragment == null)
		{
			// The editor is built once and reused; each call gives it fresh arguments holding the
			// current alarm, but no "alarm_name".
			editFragment = new AlarmEditFragment(((AlarmEditListener)presenter));
		}
		Bundle bundle = new Bundle();
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
			mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.ALWAYS);
			mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			bundle.putString("alarm_info", mapper.writeValueAsString(alarmInfo));
			editFragment.setArguments(bundle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.main_content, editFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public void showLoading()
	{
		loadingDialog = LoadingDialog.create(this, this);
		loadingDialog.show();
	}

	@Override
	public void setLoadingState(final boolean isLoading)
	{
		// Posted to the activity's handler so the dialog is touched on the handler's thread,
		// whichever thread the presenter calls from.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (isLoading)
				{
					// True restarts the whole load: reload closes any open dialog, then initData
					// opens a new one and reads again.
					reload();
				}
				else
				{
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.cancel();
					}
				}
			}
		});
	}

	@Override
	public void reload()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.cancel();
		}
		// Rerunning initData reuses the same FragmentManager, because it is only fetched when the
		// field is still null.
		initData();
	}

	@Override
	public void onAlarmNameRead(String name) {
		Logger.log("闹钟名称","onReadAlarmName-->"+name);
		// Only stored; it takes effect the next time a card is built.
		alarmName=name;
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Puts the card back from the current alarmInfo and alarmName, reusing the existing card
	 * instance when there is one, and always commits with replace.
	 */
	public void showOneFragment(){
		if (oneFragment == null)
		{
			oneFragment = new AlarmOneFragment(((AlarmEditListener) presenter));
		}
		Bundle bundle = new Bundle();
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
			mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.ALWAYS);
			mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			bundle.putString("alarm_info", mapper.writeValueAsString(alarmInfo));
			bundle.putString("alarm_name", alarmName);

			oneFragment.setArguments(bundle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.main_content, oneFragment);
		fragmentTransaction.commit();

	}
	
}
