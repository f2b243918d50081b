package app.policy;

/** The state object of a {@link SettingsHolder}, read by its StateChecks. */
public interface StateMachines {
    boolean isEnabled();

    boolean isLocked();
}
