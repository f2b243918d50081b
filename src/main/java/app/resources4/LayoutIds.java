/*
 * Holds one integer layout id as a mutable static field.
 */
package app.resources4;

public abstract class LayoutIds {
    public static int mainLayoutId = 2130968751;
}
