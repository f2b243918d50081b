/*
 * Six aspect-ratio choices, from ONE_ONE to DEFAULT.
 */
package app.ui;

public enum AspectRatio {
    ONE_ONE,
    PORTRAIT,
    LANDSCAPE,
    THREE_FOUR,
    FOUR_THREE,
    DEFAULT;
}
