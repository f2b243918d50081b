/*
 * Bus event wrapping the server's reply to a successful card activation.
 */
package app.dashboard

import com.telsanor.model.ActivateCardResponse

data class ActivateCardResponseEvent(val event: ActivateCardResponse?)
