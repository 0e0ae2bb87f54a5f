/*
 * Lists the signed-in user's messages. onCreate asks an ActionsPresenter for them, with this
 * screen as the HeadImgCallback, and the callbacks fill the simple layout. onPrepare shows a
 * loading text, onNoteNoUser a prompt to sign in, and onReadMessages the result text with one row
 * per message.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.HeadImgCallback;
import com.alderen.alpha1s.data.model.MessageInfo;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's messages from the web service, newest first.
 */
public class MessageActivity extends BaseActivity implements HeadImgCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_my_messages"));
        // The presenter is not kept; the request reaches the screen only through the callbacks.
        new ActionsPresenter(this).requestMessages(this);
    }

    @Override
    public void onPrepare() {
        ((TextView) findViewById(R.id.txt_content)).setText(getStringByName("ui_common_loading"));
    }

    /**
     * Unread record ids are ignored on this screen.
     */
    @Override
    public void onReadUnReadRecords(List<Long> ids) {
    }

    @Override
    public void onReadMessages(boolean isRefresh, String result, List<MessageInfo> list, int type) {
        ((TextView) findViewById(R.id.txt_content)).setText(result);
        List<String> rows = new ArrayList<>();
        // Each row is the title, content and time on three lines of simple_list_item_1. An empty
        // list leaves only the result text.
        for (MessageInfo message : list) {
            rows.add(message.messageTitle + "\n" + message.messageContent + "\n" + message.messageTime);
        }
        ((ListView) findViewById(R.id.lst_items)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onNoteNoUser() {
        ((TextView) findViewById(R.id.txt_content)).setText(getStringByName("ui_leftmenu_click_to_login"));
    }
}
