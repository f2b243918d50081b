package com.utilities

/** Query parameters the app reads from deep links. */
enum class UriParameterEnum(val param: String) {
    /**
     * The value is the query key exactly as it appears in the link.
     */
    REGION("region")
}
