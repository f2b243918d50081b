package app.policy;

/** Observer of a {@link SettingsHolder}. */
public interface AuthVault {
}
