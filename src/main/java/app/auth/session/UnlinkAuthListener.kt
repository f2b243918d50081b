package app.auth.session

/** Receives the id of the device the user chose to unlink. */
interface UnlinkAuthListener {
    /**
     * The id is declared non-null, so the caller must have one before reporting a choice.
     */
    fun onDeviceIdSelected(id: String)
}
