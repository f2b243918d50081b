/*
 * Callback contract that exposes an EventBus context and accepts one untyped result.
 */
package app.coroutines;

public interface ContinuationCallback {
    EventBus getContext();

    void resumeWith(Object obj);
}
