/*
 * Declares no members, so implementing it requires no methods.
 */
package spec;

public interface OutputSpec {
}
