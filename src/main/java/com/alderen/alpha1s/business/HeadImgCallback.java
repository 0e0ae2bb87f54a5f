package com.alderen.alpha1s.business;

import com.alderen.alpha1s.data.model.MessageInfo;

import java.util.List;

/**
 * Hears the signed-in user's messages from the web service, on the main thread.
 */
public interface HeadImgCallback {

    /** The request is on its way. */
    default void onPrepare() {
    }

    /** The ids of the messages not yet read. */
    void onReadUnReadRecords(List<Long> ids);

    /** @param list newest first; empty when the request failed */
    void onReadMessages(boolean isRefresh, String result, List<MessageInfo> list, int type);

    /** No user is signed in. */
    default void onNoteNoUser() {
    }
}
