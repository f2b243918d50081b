/*
 * Declares a callback pair: one for a change in a loading flag and one for a text message.
 */
package app.pelberen;

public interface CardIssueListener {

    void onStateChanged(boolean mIsLoading);

    void onMessage(String s);
}
