/*
 * Holds one fixed integer view identifier in a public static field that can be reassigned.
 */
package app.resources.ids;

public abstract class ViewIds {
    public static int containerId = 2131362425;
}
