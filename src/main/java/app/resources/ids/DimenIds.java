/*
 * Holds six fixed integer dimension resource identifiers in public static fields that any code may
 * read or reassign.
 */
package app.resources.ids;

public abstract class DimenIds {
    public static int firstDimen = 2131165404;
    public static int secondDimen = 2131165405;
    public static int thirdDimen = 2131165406;
    public static int fourthDimen = 2131165419;
    public static int fifthDimen = 2131165420;
    public static int sixthDimen = 2131165421;
}
