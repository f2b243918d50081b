/*
 * Holds one fixed integer resource identifier in a public static field that can be reassigned.
 */
package app.resources.ids;

public abstract class AttrIds {
    public static int attrId = 2130969591;
}
