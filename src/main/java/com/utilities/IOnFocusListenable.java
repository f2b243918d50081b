/*
 * Lets a component receive window focus changes forwarded to it.
 */
package com.utilities;

public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
