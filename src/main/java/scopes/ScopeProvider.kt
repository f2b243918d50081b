package scopes

/** Gives the scope in which a receiver's members are looked up. */
interface ScopeProvider
