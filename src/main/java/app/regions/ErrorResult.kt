/*
 * Holds an error code and an error message as two read-only strings.
 */
package app.regions

class ErrorResult(val errorCode: String, val errorMsg: String) {
}
