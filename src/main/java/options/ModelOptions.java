package options;

/** The options that a model was set up with. */
public interface ModelOptions {
}
