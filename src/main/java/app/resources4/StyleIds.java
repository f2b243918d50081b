/*
 * Holds one integer style id as a mutable static field.
 */
package app.resources4;

public abstract class StyleIds {
    public static int styleId = 2132017457;
}
