/*
 * Marker for lock screen views; PatternFragment implements it.
 */
package com.talvelor.view;

public interface LockView extends BaseLockView {
}
