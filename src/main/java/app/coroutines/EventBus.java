package app.coroutines;

/** The context that a {@link ContinuationCallback} runs in. */
public interface EventBus {
}
