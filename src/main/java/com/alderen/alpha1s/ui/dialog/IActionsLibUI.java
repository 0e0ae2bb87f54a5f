package com.alderen.alpha1s.ui.dialog;

import com.alderen.alpha1s.ui.presenter.ActionsDataListener;

/**
 * An online-library view that shows the login prompt and can close its host.
 */
public interface IActionsLibUI extends ActionsDataListener {
}
