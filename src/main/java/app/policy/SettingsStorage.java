package app.policy;

/** Callback that a {@link SettingsHolder} hands its settings to. */
public interface SettingsStorage {
}
