package jwt

import com.auth0.android.jwt.JWT
import timber.log.Timber

/** Reads claims from the JWTs the server and the sign-in services hand the app (jwtdecode). */
object JwtParser {

    /** The claim as text, or null when the token or the claim is missing or unreadable. */
    fun getClaim(token: String?, name: String): String? = try {
        // asString gives null for a claim that is not a string.
        if (token.isNullOrEmpty()) null else JWT(token).getClaim(name).asString()
    } catch (e: Exception) {
        Timber.d(e)
        null
    }

    fun parseClaim(token: String?, name: String): String? = getClaim(token, name)

    /** True when the token's exp lies in the past, or the token can't be read. */
    fun isTokenExpired(token: String?): Boolean = try {
        // isExpired(0) allows no leeway, so a token whose exp has only just passed counts as
        // expired.
        token.isNullOrEmpty() || JWT(token).isExpired(0)
    } catch (e: Exception) {
        Timber.d(e)
        true
    }

    fun isExpired(token: String?): Boolean = isTokenExpired(token)

    /** The claims of the identity request's token as text; none when there is no readable token. */
    fun parse(): Map<String, String?> = try {
        // Claims that are not text map to null, and a missing token gives an empty map.
        IdentityRequestInfo.getInstance()?.token?.let { t -> JWT(t).claims.mapValues { it.value.asString() } } ?: emptyMap()
    } catch (e: Exception) {
        Timber.d(e)
        emptyMap()
    }
}
