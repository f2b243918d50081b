/*
 * Declares an empty interface that has no members to implement.
 */
package core;

public interface BaseModel {
}
