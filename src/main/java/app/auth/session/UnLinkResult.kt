/*
 * Holds an unlink reply so it can be posted on the bus.
 */
package app.auth.session

import com.dorrivio.model.UnLinkDataResponse

class UnLinkResult(val unLinkDataResponse: UnLinkDataResponse)
