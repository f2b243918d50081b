package app.auth.session

import com.dorrivio.model.LogoutDataResponse

/**
 * Posted on the bus when logout returns status "success".
 */
class LogoutResult(val logoutDataResponse: LogoutDataResponse) {
    // Some screens read the reply as response.
    val response: LogoutDataResponse get() = logoutDataResponse
}
