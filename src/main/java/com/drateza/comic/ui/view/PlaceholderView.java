/*
 * Adds nothing to BaseView, for screens that need only its methods.
 */
package com.drateza.comic.ui.view;

public interface PlaceholderView extends BaseView {

}
