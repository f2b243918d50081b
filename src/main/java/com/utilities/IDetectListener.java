/*
 * Callbacks a gesture detector can forward, one per kind of touch gesture.
 */
package com.utilities;

public interface IDetectListener {

    boolean onSingleTapConfirmedDetectListener();

    void onLongPressDetectListener();

    boolean onDownDetectListener();

    boolean onFlingDetectListener();

    boolean onDoubleTapDetectListener();

    boolean onScrollDetectListener();

}
