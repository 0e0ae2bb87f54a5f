/*
 * Rows come from the fixed COUNTRIES table in order, so a tapped position indexes that table
 * directly for both extras before the screen finishes.
 */
package com.ant.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CountryActivity country picker, a library that no registry here serves: a list
 * of countries with their calling codes. A tap answers RESULT_OK with the country's "countryName"
 * (such as "China") and "countryNumber" (its calling code, such as "+86").
 */
public class CountryActivity extends Activity {

    private static final String[][] COUNTRIES = {{"China", "+86"}, {"France", "+33"}, {"Germany", "+49"},
            {"India", "+91"}, {"Japan", "+81"}, {"United Kingdom", "+44"}, {"United States", "+1"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            rows.add(country[0] + "  " + country[1]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("countryName", COUNTRIES[position][0])
                        .putExtra("countryNumber", COUNTRIES[position][1]));
                finish();
            }
        });
        setContentView(list);
    }
}
