/*
 * Asynchronous lookup of an id and a token, each returned as a Task.
 */
package app.installations;

import com.google.android.gms.tasks.Task;

public interface InstallationTokens {
    Task getToken(boolean z);

    Task getId();
}
