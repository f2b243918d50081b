/*
 * Error payload posted on the bus, where only the message and the code can be read.
 */
package app.dashboard

class StatusErrorResult(
        private val status: String,
        val errorMessage: String,
        val errorCode: String)
