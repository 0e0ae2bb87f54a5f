/*
 * Shows the connected robot's battery, formatted into ui_robot_battery, or a prompt to connect
 * when the application holds no robot.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.ubtechinc.robot.Robot;

/**
 * The connected robot's page: its battery.
 */
public class RobotControlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_robot_control"));
        // The robot is read once, in onCreate, so the text does not follow later changes.
        Robot robot = ((AlphaApplication) getApplication()).getRobot();
        ((TextView) findViewById(R.id.txt_content)).setText(robot == null ? getStringByName("ui_action_connect_robot")
                : String.format(getStringByName("ui_robot_battery"), robot.getBattery()));
    }
}
