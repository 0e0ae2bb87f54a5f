package com.tencent.tauth;

/**
 * Stand-in (see {@link Tencent}): hears how a QQ share ended.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
