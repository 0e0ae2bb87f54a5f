package com.alderen.alpha1s.ui.presenter;

/**
 * A tab of the online library, as {@link ActionsPresenter2} reports to it.
 */
public interface IActionsUI extends ActionsDataListener {
}
