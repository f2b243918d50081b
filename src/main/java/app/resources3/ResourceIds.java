/*
 * Holds one public static layout id that any code can reassign.
 */
package app.resources3;

public abstract class ResourceIds {
   public static int layoutId = 2131363525;
}
