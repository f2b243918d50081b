/*
 * OpenGraphLoader calls one of these on the main thread for each load.
 */
package opengraph

interface OpenGraphCallback {
    fun onSuccess(openGraphResult: OpenGraphResult)
    fun onError(error: String)
}
