/*
 * Each thread it makes carries the one name given to the constructor, so all of them share it;
 * priority and daemon status are left as Thread sets them.
 */
package concurrent;

import java.util.concurrent.ThreadFactory;

/** Makes threads that carry the given name. */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
