/*
 * Shows a searchable list of actions built from a JSON array of names passed in the fragment
 * arguments. Each call to filterActions rebuilds dataList from that array and keeps the names that
 * contain the filter text, ignoring case. A leading '@', '#' or '%' on a name selects the basic,
 * dance or story type with its icon and label, and any other name is shown as custom. After each
 * rebuild the ListView is resized to the full height of its rows. Tapping a row marks it as
 * playing and sends the controller a Do_play command for that row.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.ActionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionsSearchFragment extends BaseFragment{

    private View rootView;
    private ListView listView;

    private ActionController controller;

    private SimpleAdapter adapter;
    /**
     * Rows for the adapter. Each map holds values under the keys the adapter binds to views, plus
     * the raw array entry and a playing flag that no view shows.
     */
    private List<Map<String, Object>> dataList;

    /**
     * JSON array text read from the arguments in onCreateView. filterActions parses it again on
     * every call.
     */
    private String actionsJson;
    private JSONArray jsonArray;

    /**
     * controller receives the play command when a row is tapped. The framework re-creates
     * fragments through the no-argument constructor, which leaves controller null.
     */
    @SuppressLint("ValidFragment")
    public ActionsSearchFragment(ActionController controller){
        this.controller = controller;
    }

    public ActionsSearchFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_actions_search, null);
        // The arguments must hold the key action_info_all. getArguments() returns null when no
        // arguments were set, and this line would then throw.
        actionsJson = getArguments().getString("action_info_all");
        // initViews must run before initListeners, because initListeners attaches its click
        // listener to the list that initViews finds.
        initViews();
        initListeners();

        return rootView;
    }

    @Override
    protected void initViews() {

        listView =  (ListView)rootView.findViewById(R.id.lst_actions);

        dataList = new ArrayList<Map<String, Object>>();

        // The from keys and to ids pair up by position: the first key fills action_logo, the name
        // key fills txt_action_name, and so on. Map keys that are not in the from array are not
        // bound to any view.
        adapter = new SimpleAdapter(getActivity(),
                dataList,
                R.layout.layout_action_item_search,
                new String[] { "map_val_action_logo_res","map_val_action_name","map_val_action_type_logo_res","map_val_action_type_name","map_val_action_time", "map_val_action_disc","map_val_action_scan_times" },
                new int[] { R.id.action_logo, R.id.txt_action_name,R.id.img_type_logo,R.id.txt_type_name,R.id.txt_time,R.id.txt_disc,R.id.txt_scan_time }){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view=super.getView(position, convertView, parent);
                try {
                    // Strips one leading type marker from the bound name if it is still there. An
                    // empty name makes substring throw, and the catch leaves the view as it was
                    // bound.
                    String actName = ((TextView) view.findViewById(R.id.txt_action_name)).getText().toString();
                    if ("@%#".contains(actName.substring(0, 1))) {
                        actName = actName.substring(1);
                        ((TextView) view.findViewById(R.id.txt_action_name)).setText(actName);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return view;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * filter must be non-null. The list is cleared first, so an absent or empty JSON string leaves
     * no rows.
     */
    public void filterActions(String filter){

        if (dataList != null){dataList.clear();}

        try {
            if (actionsJson == null || actionsJson.equals("")){
                return;
            }
            jsonArray = new JSONArray(actionsJson);

            Map<String, Object> map;
            for (int i=0;i<jsonArray.length();i++){
                // Matching uses the full entry with its prefix, so the filter "@" keeps every
                // basic action. Example: "#Swing" with filter "sw" matches, gets the dance icon
                // and label, and is shown as "Swing".
                String action_name = jsonArray.get(i).toString();
                if (action_name.toLowerCase().contains(filter.toLowerCase())){
                    int actionTypeResID = R.drawable.actionlib_item_custom_icon;
                    String actionTypeDes = getResources().getString(R.string.ui_action_type_custom);

                    if(action_name.startsWith("@")) {
                        actionTypeResID = R.drawable.gamepad_actions_basic_s_icon;
                        actionTypeDes = getResources().getString(R.string.ui_action_type_basic);
                        action_name = action_name.substring(1);
                    }else if(action_name.startsWith("#")) {
                        actionTypeResID = R.drawable.sec_dance_icon_s;
                        actionTypeDes = getResources().getString(R.string.ui_action_type_dance);
                        action_name = action_name.substring(1);
                    }else if(action_name.startsWith("%")) {
                        actionTypeResID = R.drawable.sec_story_icon_s;
                        actionTypeDes = getResources().getString(R.string.ui_action_type_story);
                        action_name = action_name.substring(1);
                    }

                    // The row keeps the unmodified array entry under map_val_action, next to the
                    // stripped display name.
                    map = new HashMap<String, Object>();
                    map.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    try {
                        map.put("map_val_action", jsonArray.get(i));
                        map.put("map_val_action_name", action_name);
                    } catch (JSONException e) {
                        map.put("map_val_action_name", getResources().getString(R.string.ui_action_no_action));
                    }

                    map.put("map_val_action_type_logo_res", actionTypeResID);
                    map.put("map_val_action_type_name", actionTypeDes);

                    map.put("map_val_action_time", getResources().getString(R.string.ui_action_no_time));

                    map.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));

                    map.put("map_val_action_is_playing",false);

                    dataList.add(map);

                }
            }
            // If the JSON fails to parse, both refreshes are skipped and the exception is only
            // logged.
            adapter.notifyDataSetChanged();
            adjustListHeight(listView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between rows, so
     * every row is shown without scrolling inside the list. measure(0, 0) asks each row for its
     * unconstrained size. Example: three rows of 60 px with a 2 px divider give 180 + 4 = 184.
     * With no rows the divider term is negative and the clamp makes the height 0. The list's
     * layout params must be RelativeLayout params or the cast throws.
     */
    private void adjustListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int listAllHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            listAllHeight += listItem.getMeasuredHeight();
        }
        listAllHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        if(listAllHeight < 0)
            listAllHeight = 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.height = listAllHeight;
        listView.setLayoutParams(params);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The name passed with Do_play is the stored one without its type marker. Any
                    // exception, including one from a null controller, is caught and ignored.
                    dataList.get(position).put("map_val_action_is_playing", true);

                    controller.doCommand(ActionController.ActionCommand.Do_play, dataList.get(position).get("map_val_action_name"), null);

                    adapter.notifyDataSetChanged();
                    adjustListHeight(listView);
                } catch (Exception e) {}
            }
        });
    }
}
