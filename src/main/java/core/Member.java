/*
 * Declares an empty interface that has no members at all.
 */
package core;

public interface Member {
}
