/*
 * View that exposes its SettingsActivity and switches between content and a no-network state.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.ui.activity.SettingsActivity;

public interface StateView extends BaseView {

  SettingsActivity getActivity();

  void showContent();

  void showNoNetwork();
}
