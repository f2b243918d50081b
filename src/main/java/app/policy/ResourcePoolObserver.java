package app.policy;

/** Listener of a {@link SettingsHolder}. */
public interface ResourcePoolObserver {
}
