package jwt

/**
 * The identity request on screen: the claims of its token, read as the requesting institute's
 * name and public key. One instance for the app; clear empties the claims and keeps the token,
 * from which JwtParser.parse reads them again.
 */
class IdentityRequestInfo private constructor() {
    /** The request's token; JwtParser.parse reads its claims. */
    var token: String? = null
    private var claims: Map<String, String?> = emptyMap()

    /**
     * Null when the claims have no such key or its value is null.
     */
    fun getName(): String? = claims["name"]

    fun getPublicKey(): String? = claims["public-key"]

    fun update(claims: Map<String, String?>) {
        this.claims = claims
    }

    fun clear() {
        claims = emptyMap()
    }

    companion object {
        /**
         * Built once; getInstance always returns this instance, even though its type allows null.
         */
        private val instance = IdentityRequestInfo()

        @JvmStatic
        fun getInstance(): IdentityRequestInfo? = instance
    }
}
