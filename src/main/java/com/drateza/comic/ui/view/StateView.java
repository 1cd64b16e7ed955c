package com.drateza.comic.ui.view;

/**
 * Switches between the content and a no-network state.
 */
public interface StateView extends BaseView {

  void showContent();

  void showNoNetwork();
}
