package app.regions

/** Told how a region or card login started from a screen ended. */
interface LoginCallback {
    /**
     * All defaults do nothing; implementers override only the outcomes they handle.
     */
    fun onLoginSuccess() {}
    fun onLoginFailed() {}
    fun onLoginCancelled() {}
    fun onCancel() {}
    fun onLogout() {}
    fun onDefaultRegionUpdated() {}
    fun onLoginError() {}
    fun isLoginFailed() {}
    fun onSsoAllowed() {}
    fun onSsoCancelled() {}
}
