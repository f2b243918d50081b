/*
 * Holds two statics created at class load: the Kotlin Metadata annotation class and a plain Object
 * handed out as a lock.
 */
package app.metadata;

import kotlin.Metadata;

public abstract class MetadataHolder
{
    private static final Class metadataClass;
    private static final Object lock;
    
    static {
        metadataClass = Metadata.class;
        lock = new Object();
    }

    public static final Object getLock() {
        return lock;
    }

    public static final Class getMetadataClass() {
        return metadataClass;
    }
}
