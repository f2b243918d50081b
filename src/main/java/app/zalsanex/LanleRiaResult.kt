package app.zalsanex

import com.lanleria.model.LanleRiaDataResponse

/**
 * Wraps a successful response so bus subscribers can tell it apart from errors.
 */
class LanleRiaResult(private var lanleRiaDataResponse: LanleRiaDataResponse) {
    val response: LanleRiaDataResponse
        get() = lanleRiaDataResponse
}
