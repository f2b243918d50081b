package app.scopes

/** A scope of member declarations; [Empty] holds none. */
interface Scope {
    /**
     * One shared instance stands for every empty scope, so it can be compared by identity.
     */
    object Empty : Scope
}

/** The scopes that are left once null and empty scopes are dropped. */
class ScopeSet : ArrayList<Scope>()
