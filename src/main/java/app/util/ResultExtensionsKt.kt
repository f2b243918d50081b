/*
 * Yields the event's ResultFailure, or ResultFailure.DEFAULT otherwise.
 */
package app.util

import events.CheckUserErrorEvent
import results.ResultFailure

fun CheckUserErrorEvent.asSuccessOrDefault(): ResultFailure {
    return (result as? ResultFailure) ?: ResultFailure.DEFAULT
}
