/*
 * Contract for a mutable settings object: boolean flags, entry and exclusion sets, and attached
 * storage, observer and listener objects, with combined state read through a StateMachines value.
 */
package app.policy;

import java.util.Set;

public interface SettingsHolder {

    /**
     * Static helpers that read the enabled and locked flags from getState() rather than from the
     * holder's own isEnabled(); a holder whose state is null throws NullPointerException.
     */
    public abstract class StateChecks {
        public static boolean isEnabledIn(SettingsHolder settingsHolder) {
            return settingsHolder.getState().isEnabled();
        }

        public static boolean isLockedIn(SettingsHolder settingsHolder) {
            return settingsHolder.getState().isLocked();
        }
    }

    Set getEntries();

    StateMachines getState();

    boolean isEnabled();

    boolean isReady();

    void setActive(boolean z);

    void setAutoSave(boolean z);

    void setCached(boolean z);

    void setCallback(SettingsStorage settingsStorage);

    void setEnabled(boolean z);

    void setEntries(Set set);

    void setExcluded(Set set);

    void setListener(ResourcePoolObserver resourcePoolObserver);

    void setLocked(boolean z);

    void setObserver(AuthVault authVault);

    void setRequired(boolean z);

    void setVisible(boolean z);
}
