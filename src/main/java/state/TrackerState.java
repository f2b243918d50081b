package state;

/** The state that a running track reports. */
public interface TrackerState {
}
