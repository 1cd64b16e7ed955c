/*
 * Marker type that bounds the view a BasePresenter can hold.
 */
package com.talvelor.view;

public interface BaseLockView {
}
