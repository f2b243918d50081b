/*
 * Declares an empty interface that requires no methods from implementers.
 */
package core;

public interface Container {
}
