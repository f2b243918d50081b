/*
 * Contract for an identified object whose state can be read and which can be stopped.
 */
package app.tracking;

import state.TrackerState;

public interface Tracker {

    public TrackerState getState();

    public String getId();

    public void stop();
}
