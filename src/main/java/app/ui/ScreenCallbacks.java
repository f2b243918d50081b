/*
 * Callback pair for a back action and a reset action.
 */
package app.ui;

public interface ScreenCallbacks {
    void onBack();

    void onReset();
}
