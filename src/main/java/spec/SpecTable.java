/*
 * An interface without members; implementing classes need define nothing for it.
 */
package spec;

public interface SpecTable {
}
