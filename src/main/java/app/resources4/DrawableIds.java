/*
 * Holds two integer resource ids as mutable static fields.
 */
package app.resources4;

public abstract class DrawableIds {
    public static int iconId = 2131099716;
    public static int iconSelectedId = 2131099717;
}
