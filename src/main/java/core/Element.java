/*
 * Declares an empty interface with no members; implementing it adds nothing.
 */
package core;

public interface Element {
}
