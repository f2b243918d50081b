package jwt

/**
 * The state of the identity request on screen. IdentityRequestFragment keeps one; no member of it
 * is called.
 */
class RequestStateHolder
