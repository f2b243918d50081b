/*
 * Holds a configuration object and a model source in private final fields, with no accessors.
 */
package app.labeler;

import com.google.android.gms.internal.firebase_ml.zzqn;
import com.google.android.gms.internal.firebase_ml.zzqo;

public class LabelerConfig {
    private final zzqn config;
    private final zzqo modelSource;

    public LabelerConfig(zzqn config, zzqo modelSource) {
        this.config = config;
        this.modelSource = modelSource;

    }
}
