/*
 * Lists by name the robots that Robot.scan returns when the screen is made, and connects the
 * tapped one through AlphaApplication. A successful connection toasts the robot's name and sets
 * RESULT_OK. The screen closes only when "FINISH_ON_CONNECT" is true, which ScanActivity always
 * sets. launch starts the screen with or without a result depending on the request code.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.ubtechinc.robot.Robot;
import com.ubtechinc.robot.RobotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the robots nearby; a tap connects one. With "FINISH_ON_CONNECT" the screen then closes
 * with RESULT_OK.
 */
public class RobotConnectedActivity extends BaseActivity {

    /** @param requestCode below 0 when no result is wanted */
    public static void launch(Activity activity, boolean finishOnConnect, int requestCode) {
        Intent intent = new Intent(activity, RobotConnectedActivity.class).putExtra("FINISH_ON_CONNECT", finishOnConnect);
        // A negative code starts the screen plainly. Zero or more asks for its result under that
        // code.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_robot_connect"));
        // The scan runs once. The list is not refreshed while the screen is open.
        final List<RobotInfo> robots = Robot.scan();
        List<String> names = new ArrayList<>();
        for (RobotInfo robot : robots) {
            names.add(robot.getName());
        }
        ListView list = (ListView) findViewById(R.id.lst_items);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the scan's because names was built from robots in the same
                // order. A failed connection shows nothing and keeps the screen open.
                if (((AlphaApplication) getApplication()).connectRobot(robots.get(position).getMac())) {
                    // The robot's name fills the format of ui_robot_connected.
                    Toast.makeText(RobotConnectedActivity.this, String.format(getStringByName("ui_robot_connected"),
                            robots.get(position).getName()), Toast.LENGTH_SHORT).show();
                    // The result is set even when the screen stays open, so it is returned
                    // whenever the user leaves.
                    setResult(RESULT_OK);
                    if (getIntent().getBooleanExtra("FINISH_ON_CONNECT", false)) {
                        finish();
                    }
                }
            }
        });
    }
}
